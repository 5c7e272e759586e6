package com.norlabex.httpClient.comms.httpExceptionHandler;

public class NotFoundErrorHandler
{
}
