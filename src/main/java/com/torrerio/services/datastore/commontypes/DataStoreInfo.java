/*
 * An abstract serializable description of a data store. Subclasses supply copy, and equality
 * compares only the datastore type.
 */
package com.torrerio.services.datastore.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Function: 数据源信息
 */
public abstract class DataStoreInfo implements Serializable {
	private static final long serialVersionUID = -1826449016839151493L;
	public DataStoreType datastoreType;

	public void setDatastoreType(DataStoreType datastoreType) {
		this.datastoreType = datastoreType;
	}

	/**
	 * Each subclass returns a copy of its own runtime type.
	 */
	public abstract DataStoreInfo copy();

	@Override
	public boolean equals(Object obj) {
		// Only datastoreType is compared, so two infos with the same type, or both with a null
		// type, are equal unless a subclass overrides this.
		return obj instanceof DataStoreInfo
				&& new EqualsBuilder().append(this.datastoreType, ((DataStoreInfo) obj).datastoreType).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes only the type, which keeps it consistent with equals.
		return new HashCodeBuilder(2043, 2045).append(this.datastoreType).toHashCode();
	}
}
