/*
 * Tile kinds: image, vector, UTFGrid, terrain and realspace image.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 瓦片类型枚举，名称与瓦片 JSON 中的写法一致
 */
public enum TileType {
	Image,
	Vector,
	UTFGrid,
	Terrain,
	RealspaceImage
}
