/*
 * Answer for one department: its id and name, plus child departments as OrgItemEntity and users as
 * UserItem in two separate lists. All four fields start null and are filled only through setters,
 * so a reader must handle a missing list.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.util.List;

/**
 * 部门的下级部门与用户
 */
public class OrgItemsResultPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;

	private String parentId;

	private String parentName;

	/**
	 * Not initialised, so getOrgItems returns null until setOrgItems runs.
	 */
	private List<OrgItemEntity> orgItems;

	private List<UserItem> userItems;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public List<OrgItemEntity> getOrgItems() {
		return orgItems;
	}

	public void setOrgItems(List<OrgItemEntity> orgItems) {
		this.orgItems = orgItems;
	}

	public List<UserItem> getUserItems() {
		return userItems;
	}

	public void setUserItems(List<UserItem> userItems) {
		this.userItems = userItems;
	}
}
