package com.dorvovio.wisefans.bilbao.sosie.model;

/**
 * A friend's photo, as FacebookShare.UpdateFriendPhoto hands a list of them on.
 */
public class FriendImageItem {
}
