// Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse.
// There is no update server, so no instance ever carries an update.
package com.umeng.update;

/**
 * Empty here; Umeng's class carries the new version's details.
 */
public class UpdateResponse {
}
