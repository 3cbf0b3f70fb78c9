/*
 * Resolves and loads realspace data for a layer. getDataUtil sends a request either to the
 * subclass's index lookup or to a path lookup, which turns a relative path into a File and reads
 * it into a RealspaceDataResult. Subclasses must supply getDataByIndex and
 * getRelativeDataByConfig, and may override the workspace lookup, the direct path fallback and the
 * converted-cache lookup, whose defaults return null, false or the input unchanged. dataName and
 * configPath come from the constructor, and a cacheKey set before reading masks the leading bytes
 * of returned content.
 */
package com.torrerio.services.providers.util;

import com.google.common.base.Preconditions;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractRealspaceDataReader {
    protected static LocLogger locLogger = LogUtil.getLocLogger(AbstractRealspaceDataReader.class);
    protected static final String strFileNotExist = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";
    protected String dataName;
    protected String configPath;
    /**
     * A null or empty key leaves content unmasked and keeps dataUrl in the result.
     */
    protected String cacheKey;

    public AbstractRealspaceDataReader() {
    }

    public AbstractRealspaceDataReader(String layerName, String configPach) {
        dataName = layerName;
        configPath = configPach;
    }

    /**
     * 设置cachekey，用于对获取的数据进行加密。不同的reader可以有自己的逻辑设置cachekey
     *
     * @param key
     */
    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    protected String getDataName() {
        return dataName;
    }

    /**
     * Final so every subclass keeps this dispatch; a null or unrecognised dataFindType fails the
     * equals checks and ends in RealspaceException.
     */
    public final RealspaceDataResult getDataUtil(RealspaceDataParam regionParam) throws RealspaceException {
        if (DataFindType.FINDBYINDEX.equals(regionParam.dataFindType)) {
            return getDataByIndex(regionParam);
        } else {
            if (DataFindType.FINDBYPATH.equals(regionParam.dataFindType)) {
                File file = getDataFileByPath(regionParam);
                // The path fallback is tried only for a non-null file that is missing on disk and
                // only when the subclass opts in; otherwise a missing or null file ends as a null
                // result below.
                if (file != null && !file.exists() && supportGetDataByPath(regionParam)) {
                    return getDataByPath(regionParam);
                }
                return getDataResultByDataFile(file, regionParam.dataName, regionParam.relativePath);
            } else {
                throw new RealspaceException("not support datafindtype" + regionParam.dataFindType);
            }
        }
    }

    protected abstract RealspaceDataResult getDataByIndex(RealspaceDataParam regionParam) throws RealspaceException;

    /**
     * Hook that defaults to false, so getDataByPath is never reached unless a subclass overrides
     * both methods.
     */
    protected boolean supportGetDataByPath(RealspaceDataParam regionParam) {
        return false;
    }

    public RealspaceDataResult getDataByPath(RealspaceDataParam regionParam) {
        return null;
    }

    public File getDataFileByPath(RealspaceDataParam regionParam) throws RealspaceException {

        // A null relativePath throws IllegalArgumentException before any lookup, and a path with
        // ".." is rejected by the next check.
        insureArgumentNotNull(regionParam.relativePath, "relativePath");
        insureRelativePathNotContainDotDot(regionParam.relativePath);

        if (RelativePathType.Workspace.equals(regionParam.relativePathType)) {
            return getRelativeDataByWorkspace(regionParam);
        } else {
            // Relative paths not of the Workspace type are resolved against the absolute path of
            // the config file.
            File tempFile = getConfigUtil(regionParam.compressType);
            return getRelativeDataByConfig(tempFile.getAbsolutePath(), regionParam.relativePath);
        }
    }

    protected File getRelativeDataByWorkspace(RealspaceDataParam regionParam) throws RealspaceException {
        return null;
    }

    protected abstract File getRelativeDataByConfig(String workspacePath, String dataSourcePath);

    protected void insureArgumentNotNull(Object argument, String argumentName) {
        if (argument == null) {
            throw new IllegalArgumentException("The " + argumentName + " argument cannot be null");
        }
    }

    /**
     * 安全考虑,防止relativePath="../"的情况.
     *
     * @param relativePath
     */
    protected void insureRelativePathNotContainDotDot(String relativePath) {
        // The ".." rule is enforced only when Tool.isDisableRelativePathContainDotDot() returns
        // true; a violation throws IllegalArgumentException from Preconditions.
        Preconditions.checkArgument(
                !Tool.isDisableRelativePathContainDotDot() || !StringUtils.contains(relativePath, ".."),
                "Only support tiles in the same dir!");
    }

    protected RealspaceDataResult getDataResultByDataFile(File dataFile, String dataName, String relativePath) throws RealspaceException {
        if (dataFile == null) {
            locLogger.debug("the result dataFile is null.dataName:" + dataName + ",relativePath:" + relativePath);
            return null;
        }
        // 先判断有没有转后的缓存
        dataFile = tryGetCacheWithConverter(dataFile, relativePath);

        // 看文件是否存在
        if (!dataFile.exists()) {
            String mstrMessage = null;
            try {
                dataFile.getCanonicalPath();
            } catch (IOException e) {
                mstrMessage = Tool.getExceptionMsg("error in getCaonicalPathing", e);
                locLogger.warn(mstrMessage);
            }
            locLogger.debug("the path " + dataFile.getAbsolutePath() + " does not exist");
            return null;
        }
        // 将文件转为URL
        java.net.URL url = null;
        try {
            // The URL is built before the read, so a file that cannot be expressed as a URL fails
            // before its bytes are loaded.
            url = dataFile.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new RealspaceException(
                    "The " + dataFile.getAbsolutePath() + " file cannot be converted to a URL", e);
        }
        // 将文件读为byte[]
        byte[] byteContent = null;
        try {
            // Reads the whole file into memory; the XOR below modifies this array in place.
            byteContent = FileUtils.readFileToByteArray(dataFile);
        } catch (IOException e) {
            locLogger.debug("IOException when reading datafile " + dataFile.getAbsolutePath(), e);
            throw new RealspaceException("there are some mistakes when read datafile", e);
        }
        RealspaceDataResult result = new RealspaceDataResult();
        result.dataUrl = url.toString();
        if (getCacheKey() != null && !getCacheKey().isEmpty()) {
            byte[] cacheKeyByteArray = null;
            try {
                cacheKeyByteArray = getCacheKey().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                locLogger.debug("charset encoding of utf-8 is not supported on the system", e);
                throw new RealspaceException("get cachekey fail");
            }
            // 用cachekey对数据开头的字节做异或
            for (int index = 0; index < cacheKeyByteArray.length && index < byteContent.length; index++) {
                byteContent[index] ^= cacheKeyByteArray[index];
            }
            // With a key applied the result carries only the masked bytes and no URL to the file.
            result.dataUrl = null;
        }
        result.dataContent = byteContent;
        // The echoed parameter always says FINDBYPATH and copies only dataName and relativePath;
        // compressType and relativePathType are not copied.
        RealspaceDataParam regionDataParam = new RealspaceDataParam();
        regionDataParam.dataFindType = DataFindType.FINDBYPATH;
        regionDataParam.dataName = dataName;
        regionDataParam.relativePath = relativePath;
        result.dataParam = regionDataParam;
        return result;
    }

    /**
     * 获取转换之后的缓存
     *
     * @param sourceFile
     * @param relativePath
     * @return
     */
    protected File tryGetCacheWithConverter(File sourceFile, String relativePath) {
        return sourceFile;
    }

    public File getConfigUtil(CompressType compressType) throws RealspaceException {

        // compressType is not used here; configPath must have been set through the two-argument
        // constructor, since new File with a null path throws NullPointerException.
        File rtnFile = new File(configPath);
        return rtnFile;
    }
}
