package com.bravano.vvportal.device;

import com.bravano.vvportal.display.DisplayUtils;

/**
 * 设备类型与方向的判断，与 display.DisplayUtils 是同一组方法
 */
public class DeviceUtils extends DisplayUtils {
}
