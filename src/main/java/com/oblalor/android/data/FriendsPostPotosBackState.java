package com.oblalor.android.data;

/**
 * Result of posting or deleting friends photos.
 */
public class FriendsPostPotosBackState extends FriendsBackState {
}
