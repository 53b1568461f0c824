package com.baidu.aip.face.door.gfpay;

import cn.smssdk.gui.RegisterPage;

/**
 * The SMS login page of the member side.
 */
public class SmsRegisterPage extends RegisterPage {
}
