/*
 * Holds a terminal IP together with an untyped payload in FieldContext.
 */
package com.galravio.model.center;

/*位置数据包:终端IP及其内容(Position_Center)*/
public class FieldSet_Center {
	public String ip;
	public Object FieldContext;
}
