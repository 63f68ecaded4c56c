// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

/** Told when a group's items changed. */
public interface GroupDataObserver {
    void onChanged(Group group);
}
