package com.torvono.earlylearningacademy.controller;

/**
 * Listener for APIInitHelper
 */
public interface APIInitListener {

    /**
     * API Init Success
     */
    void onInitSuccess();

    /**
     * API Init Error
     */
    void onInitError(String pErrorMessage);

    /**
     * Whether to try and log user in automatically or not
     */
    boolean tryLogin();

    /**
     * Login Success
     */
    void onLoginSuccess();

    /**
     * Login Error
     */
    void onLoginError();

}
