/*
 * An empty class; the sender tests compare a delivered Marshall's class loader with this class's
 * loader.
 */
package com.belveren.common.model.request;

public class Request {
}
