/*
 * Carries only a message. ExcelEncrypts throws it for workbook types that it does not take.
 */
package com.obvetix.cbt.common.exception;

/**
 * Unchecked error for a business rule the caller broke.
 */
public class CbtBusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CbtBusinessException(String message) {
        super(message);
    }
}
