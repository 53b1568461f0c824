package com.baidu.aip.face.door.gfpay;

/**
 * Base of GfKeys. The channel "hw" is written into the URLs where it is sent.
 */
public class GfChannel {
}
