/*
 * Generic server reply made of a status code, a group, desc text and a typed payload in value.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 服务器的统一响应，由fastjson填充
 */
public class ReturnValue<T> {
	private String code;
	private String group;
	private String desc;
	private T value;

	/**
	 * Only the exact, case-sensitive code SUCCESS counts as success. A null code, a lowercase
	 * "success" or any other code is a failure.
	 */
	public boolean isSuccess() {
		return "SUCCESS".equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
