/*
 * Callback interface with two methods taking a track position, one also taking an AllList list and
 * a Boolean flag.
 */
package com.norlevex.company.chickenrecipes;

import com.norlevex.company.chickenrecipes.classes.AllList;

import java.util.ArrayList;

public interface TrackInQueueFragmentComunicator {

    void LoadTrackAndPlay(int TrackPos, ArrayList<AllList> mListItems,Boolean bIsDeleted);
    void getTrackIndex(int TrackPos);
}
