package com.milenex.inphoshop.android.service;

/**
 * Common contract for services that load data through retrieve().
 */
public interface Service {

    Object retrieve();   
}
