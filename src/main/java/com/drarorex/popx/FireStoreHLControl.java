package com.drarorex.popx;

/**
 * Holds the game activity, which MainActivity sets when it starts.
 */
public class FireStoreHLControl {
    public static MainActivity mainActivity;
}
