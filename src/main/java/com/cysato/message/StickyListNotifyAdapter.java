package com.cysato.message;

/** Type of NotifyActivity's unused mAdapter field; the notices list uses a LinearListView instead. */
public class StickyListNotifyAdapter {
}
