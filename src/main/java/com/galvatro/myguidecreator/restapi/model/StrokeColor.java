/*
 * Empty model type with no fields, so instances carry no data.
 */
package com.galvatro.myguidecreator.restapi.model;

public class StrokeColor {
}
