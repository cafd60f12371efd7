package com.sellelor.app.model;

/**
 * The facility's cluster as the server sends it under "facility.cluster". createddate is a
 * number (milliseconds).
 */
public class ClusterVO {
	private int clusterId;
	private String clusterName;
	private String createdById;
	private long createddate;

	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}
	public void setCreateddate(long createddate) {
		this.createddate = createddate;
	}
}
