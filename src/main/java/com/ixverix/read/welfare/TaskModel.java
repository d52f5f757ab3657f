/*
 * Mutable public-field record for one reward task shown by ListTaskAdapter.
 */
package com.ixverix.read.welfare;

public class TaskModel {

	
	public String usertaskid;
	public String taskname;
	public String taskdes;
	public String isreceived;
	public String taskid;
	public String tickets;

}
