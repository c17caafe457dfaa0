/*
 * Describes one API call as a method, a path and optional query parameters; Session reads the path
 * and parameters.
 */
package com.bradanor.velocityweather.Core;

public class Request
{
    public Request.RequestMethod method;
    public String path;
    public RequestParams parameters;

    public Request(RequestMethod method, String path, RequestParams parameters)
    {
        this.path = path;
        this.parameters = parameters;
        this.method = method;
    }

    public static enum RequestMethod
    {
        GET,
        POST;
    }
}
