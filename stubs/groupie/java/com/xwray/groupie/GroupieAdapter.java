// Stand-in for the groupie library (com.xwray.groupie), written for this project: only what the app calls.
package com.xwray.groupie;

public class GroupieAdapter extends GroupAdapter<GroupieViewHolder> {
}
