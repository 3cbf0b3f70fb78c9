/*
 * Describes a shared store of machine-learning model files: a name, an address and a user name
 * plus a list of model details, tagged with the MLMODEL data-store type at construction. Copies go
 * through fluent setters that refill the instance's own list. Equality combines the DataStoreInfo
 * check with a field-by-field comparison.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * @Function: 模型共享数据源信息对象。
 */
public class MLModelFileShareInfo extends DataStoreInfo implements Serializable{

	private static final long serialVersionUID = -7877522330988047352L;

	public String name;

	public String url;

	public String userName;

	public List<MLModelDetailInfo> mlModelList;

	/**
	 * Every instance starts with a non-null, empty model list, which mLmodels relies on when it
	 * clears and refills it.
	 */
	public MLModelFileShareInfo() {
		this.setDatastoreType(DataStoreType.MLMODEL);
		this.mlModelList = Lists.newArrayList();
	}

	public MLModelFileShareInfo(MLModelFileShareInfo mlModelFileShareInfo) {
		this();
		// The null check runs after this(), so the defaults are already set when the
		// IllegalArgumentException is thrown.
		if (null == mlModelFileShareInfo) {
			throw new IllegalArgumentException();
		}
		this.name = mlModelFileShareInfo.name;
		this.userName = mlModelFileShareInfo.userName;
		this.url = mlModelFileShareInfo.url;
		this.mlModelList = Lists.newArrayList();
		this.mlModelList.addAll(mlModelFileShareInfo.mlModelList);
	}

	@Override
	public MLModelFileShareInfo copy(){
		return new MLModelFileShareInfo().name(this.name).userName(this.userName).url(this.url)
				.mLmodels(this.mlModelList);
	}

	public MLModelFileShareInfo userName(String userName) {
		this.userName = userName;
		return this;
	}

	public MLModelFileShareInfo name(String name) {
		this.name = name;
		return this;
	}

	public MLModelFileShareInfo url(String url) {
		this.url = url;
		return this;
	}

	public MLModelFileShareInfo mLmodels(List<MLModelDetailInfo> mlModelDetailInfos) {
		// Replaces the list's contents rather than appending to them. The list object itself is
		// kept, and its elements are taken from the argument as they are, not copied.
		this.mlModelList.clear();
		this.mlModelList.addAll(mlModelDetailInfos);
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass here is DataStoreInfo, not Object, so the first test is false and the
		// outcome depends on DataStoreInfo.equals.
		return MLModelFileShareInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		if (!(objToEqual instanceof MLModelFileShareInfo)) {
			return false;
		}
		MLModelFileShareInfo fileShareInfo = (MLModelFileShareInfo)objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.url, fileShareInfo.url);
		builder.append(this.name, fileShareInfo.name);
		builder.append(this.userName, fileShareInfo.userName);
		builder.append(this.mlModelList, fileShareInfo.mlModelList);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// mlModelList is left out of the hash. This stays consistent with equals because every
		// field hashed here is also compared there.
		HashCodeBuilder builder = new HashCodeBuilder(20131117,20131119);
		builder.append(this.url);
		builder.append(this.name);
		builder.append(this.userName);
		return builder.toHashCode();
	}
}
