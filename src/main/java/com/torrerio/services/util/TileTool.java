/*
 * Static helpers for a map tile service: they convert between scale, ground resolution and dpi,
 * find tile row and column indexes and tile bounds from a tile origin, build tile file paths, and
 * move tile images between files, bytes and BufferedImage. Scale, resolution and dpi are tied by
 * one relation, scale × resolution × dpi × inches-per-meter × meters-per-unit = 1. Every
 * conversion goes through getMeterPerMapUnit, which throws for units other than meter, degree,
 * kilometer, inch and foot. getTileIndex turns a coordinate into a tile index, and getPoint and
 * getBounds turn an index back into coordinates measured right and down from the origin. Blank
 * images are cached in two static fields shared by all callers, and several methods write into the
 * MapParameter passed in.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 *
 * 地图切片帮助类
 *
 */
public final class TileTool {
    /**
     * Start of the IllegalStateException message thrown by the one-argument getMapImageData,
     * followed by the file path.
     */
    private static final String ioExceptionPrefix = "IO_EXCEPTION ";
    /**
     * Caches for getBlankImage, one per kind. Each holds the last blank image built for that kind
     * and is replaced when another size is requested.
     */
    private static BufferedImage opaqueBlankImage = null;
    private static BufferedImage transparentBlankImage = null;


    private TileTool() {
    }

    // @formatter:off

    /**
     * 对影像进行分片<br/>
     * 根据视图范围与切片原点的偏移从整幅影像中截取子图；
     * 不支持该分辨率或影像尺寸不足时，将子图缩放到视图大小<br/>
     *
     * @param param                地图参数
     * @param tileResolution       切片分辨率
     * @param imageWidth           截取的影像宽度
     * @param imageHeight          截取的影像高度
     * @param imageAll             切片的地图
     * @param isResolutonSupported 是否支持分辨率分片
     * @param isTransparent        是否透明
     * @param tileOrigin           分片原点
     * @param tilePixWidth         切片宽度
     * @param tilePixHeight        切片高度
     * @return 切片后的影像
     */
    // @formatter:on
    public static BufferedImage spiltImage(MapParameter param, double tileResolution,
                                           int imageWidth, int imageHeight, BufferedImage imageAll, boolean isResolutonSupported,
                                           boolean isTransparent, Point2D tileOrigin, int tilePixWidth, int tilePixHeight) {
        // When a tile has to be rescaled, the output size is the viewer's pixel size, not
        // imageWidth and imageHeight.
        int width = param.viewer.getWidth();
        int height = param.viewer.getHeight();
        BufferedImage image = null;
        int subWidth = imageWidth;
        int subHeight = imageHeight;
        boolean isDynamicLayerNotInExtent = false;
        double leftOffset = 0;
        double topOffset = 0;

        int offsetX = 0;
        int offsetY = 0;
        // Ground width and height of one tile are resolution times tile pixels. Example:
        // resolution 2 and 256-pixel tiles give 512 map units.
        double cellSize = tileResolution * tilePixWidth;
        double cellSize2 = tileResolution * tilePixHeight;

        // Distances from the tile origin to the view's left and top edges. Their remainder modulo
        // the tile size is how far the view starts inside its tile.
        double a1 = Math.abs(param.viewBounds.getLeft() - tileOrigin.x);
        double a2 = Math.abs(tileOrigin.y - param.viewBounds.getTop());
        leftOffset = a1 % cellSize;
        topOffset = a2 % cellSize2;

        // cellSize / tilePixWidth equals tileResolution, which is one pixel on the ground. A
        // remainder within one pixel of either tile edge counts as aligned and leaves offsetX at
        // 0. Example: a view left at origin + 1100 with 512-unit tiles leaves 76, so offsetX =
        // round(76 / 2) = 38.
        if (leftOffset < cellSize / tilePixWidth || cellSize - leftOffset < cellSize / tilePixWidth) {
            leftOffset = 0;
        } else {
            // Left of the origin, the remainder is measured from the tile's right edge, so its
            // complement gives the distance from the tile's left edge.
            if (param.viewBounds.getLeft() < tileOrigin.x) {
                leftOffset = cellSize - leftOffset;
            }
            offsetX = (int) Math.round(leftOffset / tileResolution);
        }
        if (topOffset < cellSize2 / tilePixHeight || cellSize2 - topOffset < cellSize2 / tilePixHeight) {
            topOffset = 0;
        } else {
            // The vertical axis works the same way, with map y growing upward. A view top above
            // the origin is measured from the tile's bottom edge, so it takes the complement.
            if (param.viewBounds.getTop() > tileOrigin.y) {
                topOffset = cellSize2 - topOffset;
            }
            offsetY = (int) Math.round(topOffset / tileResolution);
        }

        // When the source image is smaller than the requested crop, the crop shrinks to the image,
        // and the result is later stretched to the viewer size.
        if (imageWidth > imageAll.getWidth()) {
            subWidth = imageAll.getWidth();
            isDynamicLayerNotInExtent = true;

        }
        if (imageHeight > imageAll.getHeight()) {
            subHeight = imageAll.getHeight();
            isDynamicLayerNotInExtent = true;
        }
        // Pulls the offset back so the crop stays inside imageAll, since getSubimage throws for a
        // region outside the image. When the size was clamped above, this brings the offset to 0.
        if ( offsetX+ subWidth > imageAll.getWidth()) {
            offsetX = (imageAll.getWidth() - subWidth);
        }
        if ( offsetY + subHeight > imageAll.getHeight()) {
            offsetY = (imageAll.getHeight() - subHeight);
        }

        // getSubimage shares pixel data with imageAll, so when no rescaling follows, the returned
        // image is a view into the full image.
        BufferedImage subimage = imageAll.getSubimage(offsetX, offsetY, subWidth, subHeight);
        // Rescales into a new image of viewer size. Opaque output is filled with white first, so
        // transparent source pixels come out white rather than the RGB default of black.
        if (!isResolutonSupported || isDynamicLayerNotInExtent) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            if (!isTransparent) {
                image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, width, height);
                graphics.dispose();
            }
            image.getGraphics().drawImage(subimage, 0, 0, width, height, null);
            subimage = image;
        }
        return subimage;
    }

    /**
     * 获取切片存储路径
     */
    public static String getTilePath(String mapName, int x, int y, double scale, String imageFormat) {
        // Scales above 1 name their folder with "N" plus the truncated scale; other scales use the
        // rounded denominator. Example: scale 0.0002 in map "my map" with x 3, y 4 and png gives
        // "my%20map/5000/3/4.png", and scale 2.5 gives folder "N2".
        String dir = "";
        if (scale > 1.0) {
            dir += "N" + (long) scale;
        } else {
            dir += String.valueOf(Math.round(1.0 / scale));
        }
        // Any backslash in the assembled path becomes a forward slash, so the path uses a single
        // separator.
        return (encodeMapName(mapName) + "/" + dir + "/" + x + "/" + y + "." + imageFormat).replaceAll(
                "\\\\", "/");
    }

    /**
     * 获取切片存储路径
     */
    public static String getHashCodeTilePath(String mapName, int x, int y, double scale,
                                             int hashCode, String imageFormat) {
        // Uses the same folder rule as getTilePath, plus one more level so tiles at the same
        // position are kept apart by hashCode: "name/5000/3/4/hashCode.png".
        String dir = "";
        if (scale > 1.0) {
            dir += "N" + (long) scale;
        } else {
            dir += String.valueOf(Math.round(1.0 / scale));
        }
        return (encodeMapName(mapName) + "/" + dir + "/" + x + "/" + y + "/" + hashCode + "." + imageFormat).replaceAll(
                "\\\\", "/");
    }

    /**
     * 根据分辨率、dpi和地图单位计算地图比例尺
     *
     * @param resolution 地面分辨率
     * @param dpi        每英寸的像素数
     * @param mapUnit    地图单位，支持 Unit.METER,Unit.DEGREE,Unit.KILOMETER,
     *                   Unit.INCH ,Unit.FOOT
     * @return 比例尺
     */
    public static double resolutionToScale(double resolution, double dpi, Unit mapUnit) {
        // 39.37007874015748 is inches per meter (1 / 0.0254). Example: 1 meter per pixel at 96 dpi
        // gives 1 / (96 × 39.37) ≈ 1/3780, a scale written as a fraction.
        return 1 / (resolution * dpi * 39.37007874015748 * getMeterPerMapUnit(mapUnit));
    }

    /**
     * 根据比例尺、dpi和地图单位计算分辨率
     *
     * @param scale   比例尺
     * @param dpi     每英寸的像素数
     * @param mapUnit 地图单位，支持 Unit.METER,Unit.DEGREE,Unit.KILOMETER,
     *                Unit.INCH ,Unit.FOOT
     * @return 地面分辨率
     */
    public static double scaleToResolution(double scale, double dpi, Unit mapUnit) {
        // The relation is symmetric in scale and resolution, so solving it the other way gives the
        // same formula as resolutionToScale. Example: scale 1/3780 at 96 dpi in meters gives about
        // 1 meter per pixel.
        return 1 / (scale * dpi * 39.37007874015748 * getMeterPerMapUnit(mapUnit));
    }


    /**
     * 通过比例尺计算地面分辨率（地理坐标单位为米）
     *
     * @param scale 比例尺
     * @param dpi   每英寸的像素数
     * @return 地面分辨率
     */

    public static double scaleToGroundResolution(double scale, double dpi) {
        return scaleToResolution(scale, dpi, Unit.METER);
    }

    /**
     * 根据地图比例尺、地面分辨率和地图单位计算dpi
     *
     * @param scale      地图比例尺
     * @param resolution 地面分辨率
     * @param mapUnit    地图单位
     * @return dpi
     */
    public static double getDpi(double scale, double resolution, Unit mapUnit) {

        // The shared relation solved for dpi. Because this is floating-point division, a zero
        // scale or resolution yields infinity rather than an exception.
        return 1 / resolution / scale / 39.37007874015748 / getMeterPerMapUnit(mapUnit);
    }

    /**
     * 根据dpi及精度，判断两个dpi相等与否
     *
     * @param firstDpi  第一个dpi
     * @param secondDpi 第二个dpi
     * @return 两个dpi相等, 返回true; 反之, 返回false
     */
    public static boolean isDpiEqualsOrNot(double firstDpi, double secondDpi) {
        // 根据求出的dpi, 得出10的负几次方, 作为dpi之间相比较的精度
        // 因为dpi会有微小的误差，不能保证其只差一点点，所以按比例尺精度之间的差值来判。
        int lessDpiBase10 = (int) Math.min(Math.floor(Math.log10(firstDpi)),
                Math.floor(Math.log10(secondDpi)));
        // Example: for 96 and 96.05, floor(log10 96) = 1, so the tolerance is 10^-2 = 0.01; the
        // difference is 0.05, so the result is false. For 96 and 96.004 the result is true.
        int degreeDiff = lessDpiBase10 - 3;
        double accuracy = Math.pow(10, degreeDiff);

        // BigDecimal.valueOf starts from each double's shortest decimal string, so the subtraction
        // adds no binary rounding before the difference goes back to double.
        BigDecimal bigDecimal1 = BigDecimal.valueOf(firstDpi);
        BigDecimal bigDecimal2 = BigDecimal.valueOf(secondDpi);
        double diff = Math.abs((Double) bigDecimal1.subtract(bigDecimal2).doubleValue());
        if (diff < accuracy) {
            return true;
        }
        return false;
    }

    /**
     * 获取UTF-8格式的地图名
     *
     * @param mapName 地图名称
     * @return UTF-8格式的地图名称
     */
    public static String encodeMapName(String mapName) {
        // The whole name is percent-encoded in UTF-8 with spaces as %20, so it can serve as a
        // single path folder; a "/" in the name becomes %2F.
        String encodeMapName = null;
        try {
            // urlEncode每个字符
            encodeMapName = encodeUrlSegment(mapName);
            if (encodeMapName.contains("+")) {
                encodeMapName = encodeMapName.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            if (mapName.contains(" ")) {
                encodeMapName = mapName.replace(" ", "%20");
            }
        }
        return encodeMapName;
    }

    /**
     * Encodes one character at a time. A space becomes %20 instead of URLEncoder's "+". Every
     * other character goes through URLEncoder.encode, so letters, digits and ".", "-", "*", "_"
     * stay as they are, and the rest become UTF-8 %XX sequences. Example: "a b/c" gives
     * "a%20b%2Fc".
     */
    private static String encodeUrlSegment(String segment) throws UnsupportedEncodingException {
        StringBuilder encodedUrlBuilder = new StringBuilder();
        for (int i = 0; i < segment.length(); i++) {
            String tempStr = segment.substring(i, (i + 1));
            String encodeStr = null;
            if (" ".equals(tempStr)) {
                encodeStr = "%20";
            } else {
                encodeStr = URLEncoder.encode(tempStr, "UTF-8");
            }
            encodedUrlBuilder.append(encodeStr);
        }
        return encodedUrlBuilder.toString();
    }

    /**
     * 获取某投影或地理单位转换成米的比例系数
     *
     * @param mapUnit 地理坐标单位或投影坐标系单位
     * @return 单位换算成地理坐标单位米的系数
     */
    public static double getMeterPerMapUnit(Unit mapUnit) {
        // Degrees are converted at the equator of a sphere with radius 6378137 meters: 2π ×
        // 6378137 / 360 ≈ 111319.49 meters per degree.
        double equatorRadius = 6378137;
        if (mapUnit.equals(Unit.METER)) {
            return 1;
        } else if (mapUnit.equals(Unit.DEGREE)) {
            return 2.0 * Math.PI * equatorRadius / 360.0;
        } else if (mapUnit.equals(Unit.KILOMETER)) {
            return 1000;
        } else if (mapUnit.equals(Unit.INCH)) {
            return 0.0254;
        } else if (mapUnit.equals(Unit.FOOT)) {
            return 0.3048;
        } else {
            // Any other unit makes resolutionToScale, scaleToResolution, getDpi and
            // getDpiByScaleAndResolution fail with this unchecked exception.
            throw new IllegalStateException("resolutionToScale.unit.notConvertToMeter");
        }
    }

    /**
     * 根据图片输出格式OutputFormat获取图片类型
     *
     * @return 图片类型"bmp/png/jpg/gif"
     */
    public static String getImageFilePostfix(OutputFormat outputFormat) {
        // PNG is the fallback for every format not listed, including null, because the
        // constant-first equals calls return false for null.
        String imgFileType = "png";
        if (OutputFormat.JPG.equals(outputFormat)) {
            imgFileType = "jpg";
        } else if (OutputFormat.BMP.equals(outputFormat)) {
            imgFileType = "bmp";
        } else if (OutputFormat.GIF.equals(outputFormat)) {
            imgFileType = "gif";
        }
        return imgFileType;
    }

    /**
     * 读取图片文件的数据
     *
     * @param absoluteAddress 图片文件路径
     * @return 对应的图片数据字节数组
     */
    public static byte[] getMapImageData(String absoluteAddress) {
        // Reads the whole file into memory. A missing or unreadable file surfaces as an unchecked
        // IllegalStateException carrying the path, and the stream is closed either way.
        FileInputStream bis = null;
        try {
            bis = new FileInputStream(absoluteAddress);
            byte[] resultByte = IOUtils.toByteArray(bis);
            return resultByte;
        } catch (IOException e1) {
            throw new IllegalStateException(ioExceptionPrefix + absoluteAddress, e1);
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    /**
     * Works like the one-argument overload, except that any read failure, including a missing tile
     * file, yields a blank PNG of the tile size. getBlankImageByte also writes that PNG to
     * fileName, so a later read finds a file; the bytes are PNG whatever fileName's extension is.
     */
    public static byte[] getMapImageData(String fileName, int tileWidth, int tileHeight,
                                         boolean transparent) {
        FileInputStream bis = null;
        try {
            bis = new FileInputStream(fileName);
            byte[] resultByte = IOUtils.toByteArray(bis);
            return resultByte;
        } catch (IOException e) {
            // 瓦片不存在时用空白图代替
            return getBlankImageByte(fileName, tileWidth, tileHeight, transparent);
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    /**
     * Always encodes PNG. When filePath is not blank, the same blank image is also written there.
     * If encoding or that write throws IOException, the result is an empty array, even though the
     * bytes were already encoded.
     */
    public static byte[] getBlankImageByte(String filePath, int tileWidth, int tileHeight,
                                           boolean transparent) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            BufferedImage bufferedImage = getBlankImage(tileWidth, tileHeight, transparent);
            ImageIO.write(bufferedImage, "png", arrayOutputStream);

            // outputImageToFile picks the file format from option.format, so setting PNG keeps the
            // file in the same format as the returned bytes.
            ImageOutputOption option = new ImageOutputOption();
            option.format = OutputFormat.PNG;
            if (!StringUtils.isBlank(filePath)) {
                outputImageToFile(filePath, bufferedImage, option);
            }
            return arrayOutputStream.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            IOUtils.closeQuietly(arrayOutputStream);
        }

    }


    /**
     * Type names ending in DEFAULT or PNG8, in any case, are written as PNG. If ImageIO has no
     * writer for the type, write returns false without output, so the result is an empty array; an
     * IOException also gives an empty array.
     */
    public static byte[] getBytesFromBufferedImage(BufferedImage bufferedImage, String imageType) {
        if (StringUtils.endsWithIgnoreCase(imageType, "DEFAULT")) {
            imageType = "PNG";
        }
        if (StringUtils.endsWithIgnoreCase(imageType, "PNG8")) {
            imageType = "PNG";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, imageType, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * ImageIO.read returns null when no reader recognises the bytes, and throws when a reader
     * fails partway. Only the throwing case gets the JPEG retry; every other failure yields null.
     */
    public static BufferedImage getBufferedImageFromBytes(byte[] imageBytes) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(imageBytes);
            return ImageIO.read(bis);
        } catch (IOException e) {
            if (isJpegData(imageBytes)) {
                return readJpegImage(imageBytes);
            }
            return null;
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    /**
     * 查看图片字节内容是否为 jpeg 编码
     *
     * @param contentData 图片字节数据
     * @return true 代表 jpeg 编码 false 代表非 jpeg 编码
     */
    private static boolean isJpegData(byte[] contentData) {
        // 0xFF 0xD8 is the JPEG start-of-image marker. The array must hold at least two bytes.
        if (contentData[0] == (byte) 0xFF && contentData[1] == (byte) 0xD8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使用 Raster 读取图片，解决因编码导致的 ImageIO.read 读取为空
     *
     * @param contentData 图片字节数据
     * @return 读取不到返回 null
     */
    private static BufferedImage readJpegImage(byte[] contentData) {
        ByteArrayInputStream byteArrayInputStream = null;
        ImageInputStream imageInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(contentData);
            imageInputStream = ImageIO.createImageInputStream(byteArrayInputStream);
            //根据"jpg"获取JPG/JPEG编码方式的解析类
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpg");
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(imageInputStream);
                // readRaster returns the first image's samples without the colour conversion that
                // ImageIO.read applies, so JPEGs that read rejects can still be decoded. The
                // samples are then copied into a new 4-byte ABGR image of the same size.
                Raster raster = reader.readRaster(0, null);
                BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                image.getRaster().setRect(raster);
                return image;
            }
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(imageInputStream);
            IOUtils.closeQuietly(byteArrayInputStream);
        }
        // Reached only when no JPEG reader is registered.
        return null;
    }

    /**
     * Returns the cached image when its size matches, so every caller asking for that size and
     * kind gets the same instance, and drawing on it changes it for later callers. A different
     * size replaces the cache for that kind only. Transparent blanks are new ARGB images, which
     * start fully transparent; opaque ones come from ImageUtil in white.
     */
    public static BufferedImage getBlankImage(int width, int height, boolean isTransparent) {
        BufferedImage currentBlankImage = isTransparent ? transparentBlankImage : opaqueBlankImage;
        if (currentBlankImage != null && currentBlankImage.getWidth() == width && currentBlankImage.getHeight() == height) {
            return currentBlankImage;
        }
        currentBlankImage = isTransparent ? new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) : ImageUtil.getPureColorNoAlphaImage(width, height, Color.WHITE);
        if (!isTransparent) {
            opaqueBlankImage = currentBlankImage;
        } else {
            transparentBlankImage = currentBlankImage;
        }
        return currentBlankImage;
    }

    /**
     * Writes the image to the path in the format chosen from option.format, which is png unless
     * JPG, BMP or GIF. A null image, a parent folder that cannot be created, or an existing file
     * that cannot be deleted ends the call silently with nothing written. Only a missing ImageIO
     * writer or a stream failure throws.
     */
    public static void outputImageToFile(String outputFileName, BufferedImage output, ImageOutputOption option)
            throws IOException {
        FileOutputStream outputStream = null;
        try {
            // 图片不为空的情况下进行文件创建，调用逻辑此处也不需处理图片为null的情况，
            if (output == null) {
                return;
            }
            File saveFormatImage;
            saveFormatImage = new File(outputFileName);
            File fileFolder = saveFormatImage.getParentFile();
            if (!fileFolder.exists()) {
                if (!fileFolder.mkdirs()) {
                    return;
                }
            }
            if (saveFormatImage.exists()) {
                // 删除原文件
                if (!saveFormatImage.delete()) {
                    return;
                }
            }
            // If createNewFile returns false, nothing is written and no error is raised.
            boolean createSuccess = saveFormatImage.createNewFile();
            if (createSuccess) {
                String imgFileType = TileTool.getImageFilePostfix(option.format);
                outputStream = new FileOutputStream(outputFileName);
                if (!ImageIO.write(output, imgFileType, outputStream)) {
                    throw new IOException(String.format("No %s writer for this image", imgFileType));
                }
                outputStream.flush();
            }
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Returns the index of curScale in param.visibleScales when visible scales are enabled and one
     * matches within 1e-15. Otherwise it switches visibleScalesEnabled off on param, a lasting
     * change the caller sees. It then derives a level from the scale the way getTilePath names its
     * folder: scales above 1 are truncated, others give the rounded denominator. Example: 1/5000
     * gives 5000, and 3.7 gives 3.
     */
    public static int getLevel(MapParameter param, double curScale) {
        int level = -1;
        if (param.visibleScalesEnabled
                && param.visibleScales != null
                && param.visibleScales.length > 0) {
            for (int i = 0; i < param.visibleScales.length; i++) {
                if (Math.abs(param.visibleScales[i] - curScale) < 1e-15) {
                    return i;
                }
            }
        }

        if (level == -1) {
            param.visibleScalesEnabled = false;
        }

        if (curScale > 1) {
            level = (int) curScale;
        } else {
            level = (int) Math.round(1.0 / curScale);
        }
        return level;
    }

    /**
     * Counts tiles of ground size cellSize from maxExtent to drawExtent. tileUnitNum is the tile's
     * pixel count, so cellSize / tileUnitNum is one pixel on the ground. isBigger selects the
     * far-edge index (right, bottom) instead of the near-edge one (left, top).
     */
    public static int getTileIndex(double maxExtent, double drawExtent, double cellSize,
                                   int tileUnitNum, boolean isBigger) {
        int left = 0;
        double tileReWidth = Math.abs(maxExtent - drawExtent) % cellSize;
        double longditudeUnitResolution = cellSize / tileUnitNum;
        // 余数与整块瓦片的差距不足一个像素时，直接四舍五入
        if (tileReWidth < longditudeUnitResolution
                || cellSize - tileReWidth < longditudeUnitResolution) {
            // Example: with cellSize 512 and 256 pixels, one pixel is 2. A difference of 1025
            // leaves remainder 1, so the index is round(2.002) = 2 whether isBigger is set or not.
            left = (int) Math.round((maxExtent - drawExtent) / cellSize);
        } else {
            // 否则截断取整
            left = (int) ((maxExtent - drawExtent) / cellSize);
            // maxExtent < Drawextent时向下多取一个瓦片
            if (maxExtent < drawExtent) {
                // Truncation rounds toward zero, so for a negative quotient this step turns it
                // into a floor. Example: (0 - 1100) / 512 = -2.148 truncates to -2 and then
                // becomes -3, or -2 with isBigger. A positive difference of 1100 gives 2, or 3
                // with isBigger.
                left--;
            }
            // isBigger == true，向上取整
            if (isBigger) {
                left++;
            }
        }
        return left;
    }

    public static int getLeft(double maxExtent, double drawExtent, double resolution,
                              int tileUnitNum) {
        // Converts resolution to tile ground size and takes the near-edge index. getTop does the
        // same vertically, while getRight and getBottom pass isBigger.
        double cellSize = resolution * tileUnitNum;
        return getLeftIndex(maxExtent, drawExtent, cellSize, tileUnitNum);
    }

    public static int getLeftIndex(double maxExtent, double drawExtent, double cellSize,
                                   int tileUnitNum) {
        return getTileIndex(maxExtent, drawExtent, cellSize, tileUnitNum, false);
    }

    public static int getRight(double maxExtent, double drawExtent, double resolution,
                               int tileUnitNum) {
        double cellSize = resolution * tileUnitNum;
        // Far-edge index: one more than the truncated count, unless the edge lies within a pixel
        // of a tile boundary, in which case the count is rounded.
        return getTileIndex(maxExtent, drawExtent, cellSize, tileUnitNum, true);
    }

    public static int getTopIndex(double maxExtent, double drawExtent, double cellSize,
                                  int tileUnitNum) {
        return getTileIndex(maxExtent, drawExtent, cellSize, tileUnitNum, false);
    }

    public static int getTop(double maxExtent, double drawExtent, double resolution,
                             int tileUnitNum) {
        double cellSize = resolution * tileUnitNum;
        return getTopIndex(maxExtent, drawExtent, cellSize, tileUnitNum);
    }

    public static int getBottom(double maxExtent, double drawExtent, double resolution,
                                int tileUnitNum) {
        double cellSize = resolution * tileUnitNum;
        return getTileIndex(maxExtent, drawExtent, cellSize, tileUnitNum, true);
    }

    public static void rectifyMapParameter(MapParameter tempMapParam, MapParameter defaultParam) {
        // The work is done on a MapParameter built from defaultParam, and the fields reassigned
        // below belong to that object. defaultParam itself is read again afterwards for its
        // original scale, view bounds, viewer and unit.
        MapParameter defaultMapParam = new MapParameter(defaultParam);
        // Default bounds are moved into the request's coordinate system only when dynamic
        // projection is on and the two systems differ.
        if (tempMapParam.dynamicProjection
                && !tempMapParam.prjCoordSys.equals(defaultMapParam.prjCoordSys)) {
            defaultMapParam.bounds = CoordinateConversionTool.convert(defaultMapParam.bounds,
                    defaultMapParam.prjCoordSys, tempMapParam.prjCoordSys);
            defaultMapParam.viewBounds = CoordinateConversionTool.convert(
                    defaultMapParam.viewBounds, defaultMapParam.prjCoordSys,
                    tempMapParam.prjCoordSys);
            defaultMapParam.prjCoordSys = new PrjCoordSys(tempMapParam.prjCoordSys);
            defaultMapParam.coordUnit = defaultMapParam.prjCoordSys.coordUnit;
            // 在注册目标投影下dpi是一定的，跟默认地图范围有关
            double rectifyDpi = getDpiByScaleAndResolution(defaultParam.scale,
                    defaultParam.viewBounds.width() / defaultParam.viewer.getWidth(),
                    defaultParam.coordUnit);
            // The dpi comes from the default's scale and its own resolution, view width over
            // viewer width, in its own unit. Reusing it with the new unit gives the resolution in
            // the target system. Example: scale 1/3780 at 1 m per pixel gives about 96 dpi, and in
            // degrees that scale then gives about 1/111319 degree per pixel.
            double resolution = TileTool.scaleToResolution(defaultMapParam.scale, rectifyDpi,
                    defaultMapParam.coordUnit);
            double viewWidth = defaultMapParam.viewer.getWidth() * resolution;
            double viewHeight = defaultMapParam.viewer.getHeight() * resolution;
            Point2D centerPoint = defaultMapParam.viewBounds.center();
            // The converted view keeps its centre but is rebuilt so its size equals the viewer at
            // the new resolution.
            defaultMapParam.viewBounds = new Rectangle2D(centerPoint.x - viewWidth / 2,
                    centerPoint.y - viewHeight / 2, centerPoint.x + viewWidth / 2, centerPoint.y
                            + viewHeight / 2);
            //动态投影对用户范围无纠偏功能
            tempMapParam.bounds = defaultMapParam.bounds;
        }
        // Runs for every request. rectify receives the default, converted when dynamic projection
        // applied, and the request's own rectifyType.
        tempMapParam.rectify(defaultMapParam, tempMapParam.rectifyType);
    }

    /**
     * Solves the shared relation for dpi: 0.0254 / (meters per unit × scale × resolution). With an
     * int argument, divide treats 4 as the legacy half-up rounding code and keeps the dividend's
     * scale, four decimal places from 0.0254. Example: scale 1/3780 at 1 m per pixel gives
     * 96.0120. A zero product makes divide throw ArithmeticException.
     */
    public static double getDpiByScaleAndResolution(double scale, double groundResolution, Unit unit) {
        return BigDecimal.valueOf(0.0254)
                .divide(BigDecimal.valueOf(getMeterPerMapUnit(unit)).multiply(BigDecimal.valueOf(scale))
                        .multiply(BigDecimal.valueOf(groundResolution)), 4).doubleValue();
    }

    /**
     * 将数组按从大到小排序
     *
     * @param m 待排序数组
     */
    public static void lower(double[] m) {
        // Sorts in place with quadratic exchanges: each outer pass swaps larger later values into
        // position i, so m[i] ends up holding the largest remaining value. Example: {1, 3, 2}
        // becomes {3, 1, 2} and then {3, 2, 1}. Empty and one-element arrays are left unchanged.
        for (int i = 0; i < m.length; i++) {
            for (int j = i + 1; j < m.length; j++) {
                if (m[i] < m[j]) {
                    double temp = m[j];
                    m[j] = m[i];
                    m[i] = temp;
                }
            }
        }
    }

    /**
     * 通过行列号获取该行列号下的切片对应的左上角坐标
     *
     * @param x         列号
     * @param y         行号
     * @param cellsizeX 切片图片对应的宽度
     * @param cellsizeY 切片图片对应的高度
     * @param origin    切片原点
     * @return 切片左上角坐标
     */
    public static Point2D getPoint(long x, long y, double cellsizeX, double cellsizeY, Point2D origin) {
        // Columns grow to the right and rows grow downward from the origin, so y is subtracted.
        // Example: origin (0, 100), 10 × 10 tiles, x 2 and y 3 give (20, 70).
        double left = origin.x + cellsizeX * x;
        double top = origin.y - cellsizeY * y;
        return new Point2D(left, top);
    }

    /**
     * 通过行列号获取切片的范围coordinate，投影坐标系下
     *
     * @param x             列号
     * @param y             行号
     * @param mapResolution 切片分辨率
     * @param tileWidth     切片像素宽度(具体大小由该值*mapResolution确定)
     * @param tileHeight    切片像素高度(具体大小由该值*mapResolution确定)
     * @param origin        切片原点(投影坐标)
     * @return 切片投影坐标系下边框
     */
    public static Rectangle2D getBounds(long x, long y, double mapResolution, int tileWidth, int tileHeight
            , Point2D origin) {
        // Same example at resolution 1 with 10-pixel tiles: the top-left corner is (20, 70), so
        // the bounds run from (20, 60) to (30, 70).
        double cellsizeX = mapResolution * tileWidth;
        double cellsizeY = mapResolution * tileHeight;
        Point2D point = getPoint(x, y, cellsizeX, cellsizeY, origin);
        double left = point.x;
        double top = point.y;
        return new Rectangle2D(left, top - cellsizeY, left + cellsizeX, top);
    }

    /**
     * 判断是否是默认地图范围
     */
    public static boolean isDefaultMapStatus(MapParameter tempMapParam,
                                             MapParameter defaultMapTileStatus) {
        Rectangle2D bounds = tempMapParam.viewBounds;
        // Null or invalid view bounds return false before tempMapParam is changed.
        if (null == bounds || !bounds.isValid()) {
            return false;
        }
        // Each field overwritten below is saved first, so the finally block can put it back.
        Rectangle viewer = tempMapParam.viewer;
        double scale = tempMapParam.scale;
        boolean cacheEnabled = tempMapParam.cacheEnabled;
        boolean dynamicP = tempMapParam.dynamicProjection;
        ReturnType returnType = tempMapParam.returnType;
        Point2D center = tempMapParam.center;
        String tileversion = tempMapParam.tileversion;
        RectifyType rectifyType = tempMapParam.rectifyType;
        boolean returnImage = tempMapParam.returnImage;
        boolean overlapDisplayed = tempMapParam.overlapDisplayed;
        OverlapDisplayedOptions overlapDisplayedOptions = tempMapParam.overlapDisplayedOptions;
        double dpi = tempMapParam.dpi;

        // The fields that do not define a map state are copied from the default so that equals
        // compares only the rest. The finally block puts them back.
        tempMapParam.returnType = defaultMapTileStatus.returnType;
        tempMapParam.cacheEnabled = defaultMapTileStatus.cacheEnabled;
        tempMapParam.viewBounds = defaultMapTileStatus.viewBounds;
        tempMapParam.viewer = defaultMapTileStatus.viewer;
        tempMapParam.scale = defaultMapTileStatus.scale;
        tempMapParam.center = defaultMapTileStatus.center;
        tempMapParam.tileversion = defaultMapTileStatus.tileversion;
        tempMapParam.rectifyType = defaultMapTileStatus.rectifyType;
        tempMapParam.returnImage = defaultMapTileStatus.returnImage;
        tempMapParam.overlapDisplayed = defaultMapTileStatus.overlapDisplayed;
        tempMapParam.overlapDisplayedOptions = defaultMapTileStatus.overlapDisplayedOptions;
        tempMapParam.dpi = defaultMapTileStatus.dpi;

        // dynamicProjection is also taken from the default, but only when both sides use the same
        // coordinate system by EPSG code or by equals; otherwise it stays in the comparison.
        if (tempMapParam.prjCoordSys.epsgCode == defaultMapTileStatus.prjCoordSys.epsgCode
                || tempMapParam.prjCoordSys.equals(defaultMapTileStatus.prjCoordSys)) {
            tempMapParam.dynamicProjection = defaultMapTileStatus.dynamicProjection;
        }
        // Until this returns, tempMapParam holds the default's values for those fields. The
        // finally block restores them even when equals throws.
        try {
            return (defaultMapTileStatus.equals(tempMapParam));
        } finally {
            // 比较时改动了地图参数，这里设置回去
            tempMapParam.cacheEnabled = cacheEnabled;
            tempMapParam.viewBounds = bounds;
            tempMapParam.viewer = viewer;
            tempMapParam.scale = scale;
            tempMapParam.returnType = returnType;
            tempMapParam.center = center;
            tempMapParam.dynamicProjection = dynamicP;
            tempMapParam.tileversion = tileversion;
            tempMapParam.rectifyType = rectifyType;
            tempMapParam.returnImage = returnImage;
            tempMapParam.overlapDisplayed = overlapDisplayed;
            tempMapParam.overlapDisplayedOptions = overlapDisplayedOptions;
            tempMapParam.dpi = dpi;
        }
    }

    /**
     * Prints getDpiByScaleAndResolution for one scale and resolution in degrees, rounded to four
     * decimal places like any other call.
     */
    public static void main(String[] args) {
        System.out.println(getDpiByScaleAndResolution(0.000000003384122319388749, 0.7031250000029744, Unit.DEGREE));
    }
}
