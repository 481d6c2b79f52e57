/*
 * Plain holder for an inspection item; it is not Parcelable.
 */
package com.dallavan.order.model;

/**
 * 检查项目vo
 */
public class InspectItemVo {
	public String itemName;
	public String address;
	public String noticeStr;
	public boolean isExecuted;//是否执行过

	public String deptName;//科室名称
}
