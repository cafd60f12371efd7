/*
 * Holds the user's role as received from the server, through setters only, so this class offers no
 * way to read the values back.
 */
package com.sellelor.app.model;

/**
 * The user's role as the server sends it under "user.role".
 */
public class RoleVO {
	/**
	 * All five values, including the id and the creation date, are kept as text.
	 */
	private String roleID;
	private String roleName;
	private String roleDescription;
	private String createdDate;
	private String name;

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setRoleDescription(String roleDescription) {
		this.roleDescription = roleDescription;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public void setName(String name) {
		this.name = name;
	}
}
