package cn.m4399.ad.api;

/**
 * The user an ad is requested for.
 */
public class UserInfo {
}
