/*
 * Response type for registration that adds nothing to ResponseResult.
 */
package com.baidu.aip.face.door.model;

public class RegResult extends ResponseResult {
}
