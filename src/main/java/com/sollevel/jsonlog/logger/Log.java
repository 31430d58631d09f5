package com.sollevel.jsonlog.logger;

/**
 * The CNC parsers' name for JsonLogger: the same calls, so it is JsonLogger under this name and
 * adds nothing.
 */
public class Log extends JsonLogger
{
    private Log()
    {
    }
}
