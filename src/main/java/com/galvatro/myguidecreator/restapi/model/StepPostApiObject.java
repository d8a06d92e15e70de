/*
 * Package-private step reply with error flag, messages and StepPostData, but no status code.
 */
package com.galvatro.myguidecreator.restapi.model;

class StepPostApiObject {

    public boolean error;
    public String[] message;
    public StepPostData data;

}
