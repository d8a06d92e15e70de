/*
 * Package-private holder for a single image URL string.
 */
package com.galvatro.myguidecreator.restapi.model;

class StepImageModel
{
  public String imageUrl;
}
