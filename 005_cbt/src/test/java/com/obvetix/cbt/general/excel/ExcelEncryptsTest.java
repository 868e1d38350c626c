/*
 * Checks ExcelEncrypts against POI's own reader. encrypt takes an .xlsx (XSSF) or .xls (HSSF)
 * workbook and gives the encrypted file as a stream, which opens with the right password and
 * throws EncryptedDocumentException with none or a wrong one. The tests also check that the
 * per-thread .xls password is cleared afterwards and that unsupported workbook types are refused
 * with CbtBusinessException.
 */
package com.obvetix.cbt.general.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obvetix.cbt.common.exception.CbtBusinessException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelEncryptsTest {

    /**
     * Writes one known cell first so the reading side can prove the decrypted content, not just
     * that the file opened.
     */
    static byte[] encrypted(Workbook workbook) throws Exception {
        workbook.createSheet("s").createRow(0).createCell(0).setCellValue("secret");
        return ExcelEncrypts.encrypt(workbook, "pw").readAllBytes();
    }

    @Test
    void xlsxAndXlsOpenOnlyWithThePassword() throws Exception {
        for (Workbook workbook : new Workbook[] {new XSSFWorkbook(), new HSSFWorkbook()}) {
            byte[] file = encrypted(workbook);
            assertEquals("secret", WorkbookFactory.create(new ByteArrayInputStream(file), "pw")
                .getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertThrows(EncryptedDocumentException.class, () -> WorkbookFactory.create(new ByteArrayInputStream(file)));
            assertThrows(EncryptedDocumentException.class, () -> WorkbookFactory.create(new ByteArrayInputStream(file), "bad"));
        }
    }

    @Test
    void passwordIsNotLeftForLaterXlsFiles() throws Exception {
        // POI encrypts every .xls written on a thread while this per-thread key is set
        encrypted(new HSSFWorkbook());
        assertNull(Biff8EncryptionKey.getCurrentUserPassword());
    }

    @Test
    void otherWorkbookTypesAreRefused() {
        // A proxy whose every method returns null is a Workbook that is neither XSSF nor HSSF.
        Workbook other = (Workbook) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Workbook.class},
            (proxy, method, args) -> null);
        assertThrows(CbtBusinessException.class, () -> ExcelEncrypts.encrypt(other, "pw"));
        // v7Encrypt refuses an .xls workbook and v3Encrypt refuses an .xlsx one, so each of them
        // takes only one kind.
        assertThrows(CbtBusinessException.class, () -> ExcelEncrypts.v7Encrypt(new HSSFWorkbook(), "pw"));
        assertThrows(CbtBusinessException.class, () -> ExcelEncrypts.v3Encrypt(new XSSFWorkbook(), "pw"));
    }
}
