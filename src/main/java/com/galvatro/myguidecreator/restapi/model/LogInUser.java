/*
 * Package-private holder for an organization id, CDN signature, access and refresh tokens, and
 * role.
 */
package com.galvatro.myguidecreator.restapi.model;

class LogInUser {
    public String organization_id;
    public String cdn_signature;
    public String accesstoken;
    public String refreshtoken;
    public String role;
}
