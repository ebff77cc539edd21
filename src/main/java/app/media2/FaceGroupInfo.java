/*
 * Immutable value that pairs a face group's id and name with its face count. Equality and hashing
 * use all three fields, so two instances built from the same values are interchangeable as map
 * keys.
 */
package app.media2;

import app.util.StringFormatter;

public final class FaceGroupInfo {

	public final int groupId;
	public final String groupName;
	public final int faceCount;

	/**
	 * The parameter order (name, id, count) differs from the field order, so check call sites when
	 * adding arguments.
	 */
	public FaceGroupInfo(String targetFaceGroupName, int targetFaceGroupId, int targetFaceCount) {
		this.groupId = targetFaceGroupId;
		this.faceCount = targetFaceCount;
		this.groupName = targetFaceGroupName;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof FaceGroupInfo)) {
			return false;
		}
		FaceGroupInfo otherGroup = (FaceGroupInfo) other;
		// The two int fields are compared first, so a mismatch there returns false before the name
		// check runs.
		if (groupId != otherGroup.groupId) {
			return false;
		}
		if (faceCount != otherGroup.faceCount) {
			return false;
		}
		if (!app.protobuf.Preconditions.a(groupName, otherGroup.groupName)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// For id 2 and count 3 this is name hash + (2*31 + 3)*31 = name hash + 2015.
		return groupName.hashCode() + (((Integer.hashCode(groupId) * 31) + Integer.hashCode(faceCount))
				* 31);
	}

	@Override
	public final String toString() {
		// The text starts with "FaceGroupInfoImpl(" even though the class name differs.
		StringBuilder sb = new StringBuilder("FaceGroupInfoImpl(id=");
		sb.append(groupId);
		sb.append(", faceCount=");
		sb.append(faceCount);
		sb.append(", name=");
		return StringFormatter.appendAndBuild(sb, groupName, ")");
	}
}
