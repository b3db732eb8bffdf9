package com.norlevex.company.chickenrecipes.classes;

/** An entry of the list that TrackInQueueFragmentComunicator hands on. */
public class AllList {
}
