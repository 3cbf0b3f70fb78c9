/*
 * Declares the WFS 2.0 operations a service implements. Each takes and returns the
 * net.opengis.wfs.v_2_0 binding types and reports failures as OGCException; stored-query listing
 * and description sit alongside the core capabilities, feature and transaction operations.
 */
package com.torrerio.services.protocols.wfs.v_2_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

public interface WFS20 extends WFS {
    /**
     * get capabilities type.
     * @param version the version of WFS.
     * @return capabilities type JavaBean
     * @throws OGCException OGC exception
     */
    WFSCapabilitiesType getCapabilitiesType(String version) throws OGCException;

    /**
     * Unlike the other operations here, returns the shared commontypes FeatureType array rather
     * than a 2.0 binding type, so the result matches what the 1.0.0 interface returns.
     */
    FeatureType[] describeFeatureType(DescribeFeatureTypeType describeFeatureTypeType)
            throws OGCException;

    FeatureCollectionType getFeature(GetFeatureType getFeatureType) throws OGCException;

    TransactionResponseType transaction(TransactionType transaction) throws OGCException;

    public ValueCollectionType getPropertyValue(GetPropertyValueType getPropertyValue) throws OGCException;

    /**
     * Takes no request argument, while describeStoredQueries is given its request binding.
     */
    public ListStoredQueriesResponseType listStoredQueries() throws OGCException;

    public DescribeStoredQueriesResponseType describeStoredQueries(DescribeStoredQueriesType describeStoredQueries) throws OGCException;
}
