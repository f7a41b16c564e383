/*
 * Abstract serializable base that gives every subclass a public id and a public type field.
 */
package com.dortelor.logistics.Entity;

import java.io.Serializable;

/**
 * 描述 实体抽象
 */

public abstract class Entity implements Serializable {
	public int id;
	public int type;
}
