package com.bravano.vvportal.model;

/**
 * 当前应用的信息
 */
public class AppInfo {
    public int appId;
    public int companyId;
    public String companyIdentifier;
    public String appIdentifier;
}
