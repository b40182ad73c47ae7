package cn.m4399.operate;

import android.os.IInterface;

/**
 * A callback the wallet app's pay service (AlixPayService) can be given.
 */
public interface AlixPayCallback extends IInterface {
}
