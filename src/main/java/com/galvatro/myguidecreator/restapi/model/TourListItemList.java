/*
 * Wrapper whose only field is the list of tour entries; it is null if absent.
 */
package com.galvatro.myguidecreator.restapi.model;

import java.util.List;

public class TourListItemList  {

    public List<TourListItem> tours;
}
