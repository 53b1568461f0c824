/*
 * Declares an empty public class with no fields or methods.
 */
package com.baidu.aip.face.door;

public class DataNull {
}
