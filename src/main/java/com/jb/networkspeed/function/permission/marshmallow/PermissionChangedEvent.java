package com.jb.networkspeed.function.permission.marshmallow;

/**
 * Posted on the app's event bus when a runtime permission of the app was granted or revoked.
 */
public class PermissionChangedEvent {
}
