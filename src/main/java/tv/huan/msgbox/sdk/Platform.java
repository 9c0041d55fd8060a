/*
 * Holds the platform name that the SDK compares with the stored device platform.
 */
package tv.huan.msgbox.sdk;

/**
 * 平台
 */
public class Platform
{

    public static final String SXGD="SXGD";
}
