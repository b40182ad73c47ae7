package cn.m4399.operate.pay;

/**
 * The exception of recharging.
 */
public class PayException extends Exception {
}
