/*
 * Password-protects a POI workbook and returns the protected file as an in-memory stream. encrypt
 * sends XSSF and SXSSF workbooks to v7Encrypt, which serializes the workbook, reopens the bytes as
 * an OPC package and saves it through an agile-mode encryptor into a new POIFS container. It sends
 * HSSF workbooks to v3Encrypt, which rewrites the serialized bytes while a per-thread BIFF8
 * password is set. Both close the caller's workbook, and any other type raises
 * CbtBusinessException.
 */
package com.obvetix.cbt.general.excel;

import com.obvetix.cbt.common.exception.CbtBusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelEncrypts {
    private ExcelEncrypts() {
    }

    static InputStream encrypt(Workbook workbook, String pwd) throws InvalidFormatException, GeneralSecurityException, IOException {
        if (workbook instanceof XSSFWorkbook || workbook instanceof SXSSFWorkbook) {
            return v7Encrypt(workbook, pwd);
        } else if (workbook instanceof HSSFWorkbook) {
            return v3Encrypt(workbook, pwd);
        } else {
            throw new CbtBusinessException("unknown type");
        }
    }

    static InputStream v7Encrypt(Workbook workbook, String pwd) throws IOException, GeneralSecurityException, InvalidFormatException {
        if (!(workbook instanceof XSSFWorkbook) && !(workbook instanceof SXSSFWorkbook)) {
            throw new CbtBusinessException("only support XSSFWorkbook or SXSSFWorkbook");
        }
        // 输出流写入源文件字节码
        ByteArrayOutputStream originFileStream = new ByteArrayOutputStream(1024 * 4);
        workbook.write(originFileStream);
        // Closing here means the caller's workbook is spent once this returns; from now on only
        // the serialized bytes are used.
        workbook.close();
        // toByteArray copies the buffer, so resetting originFileStream later does not disturb this
        // plaintext input.
        ByteArrayInputStream originFileInputStream = new ByteArrayInputStream(originFileStream.toByteArray());

        try (POIFSFileSystem fileSystem = new POIFSFileSystem()) {
            EncryptionInfo info = new EncryptionInfo(EncryptionMode.agile);
            Encryptor enc = info.getEncryptor();
            enc.confirmPassword(pwd);

            try (OPCPackage opc = OPCPackage.open(originFileInputStream);
                 OutputStream os = enc.getDataStream(fileSystem)) {
                // The package must be saved and the encrypting stream closed, which this try block
                // ensures, before writeFilesystem runs; otherwise the container would hold
                // incomplete encrypted data.
                opc.save(os);
            }
            // 重置文件输出流，注入加密文件流
            originFileStream.reset();
            // The same buffer is reused and now holds the encrypted POIFS container instead of the
            // plaintext.
            fileSystem.writeFilesystem(originFileStream);
        }
        return new ByteArrayInputStream(originFileStream.toByteArray());
    }

    static InputStream v3Encrypt(Workbook workbook, String pwd) throws IOException {
        if (!(workbook instanceof HSSFWorkbook)) {
            throw new CbtBusinessException("only support HSSFWorkbook");
        }
        try (ByteArrayOutputStream originFileStream = new ByteArrayOutputStream(1024 * 4)) {
            workbook.write(originFileStream);
            workbook.close();
            Biff8EncryptionKey.setCurrentUserPassword(pwd);
            try (POIFSFileSystem fileSystem = new POIFSFileSystem(new ByteArrayInputStream(originFileStream.toByteArray()));
                 HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fileSystem.getRoot(), true)) {
                // The filesystem was built from a copied array, so clearing the buffer before
                // writing into it again does not affect the data being read.
                originFileStream.reset();
                hssfWorkbook.write(originFileStream);
            } finally {
                // the key is per thread: left set, every later .xls this thread writes is encrypted too
                Biff8EncryptionKey.setCurrentUserPassword(null);
            }
            return new ByteArrayInputStream(originFileStream.toByteArray());
        }
    }
}
