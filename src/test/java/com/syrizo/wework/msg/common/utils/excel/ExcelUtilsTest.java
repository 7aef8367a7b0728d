/*
 * Builds a four-column import template with ExcelUtils, writes it to bytes and reopens it, then
 * checks what the reloaded workbook holds: header text, the sign cell, the hidden option sheet,
 * the tip sheet and the drop-down validations. The same reopened sheet is then used to check
 * blank-row detection and how getValue turns each cell type into a string. The round trip matters
 * because every assertion reads the serialized file rather than the in-memory workbook.
 */
package com.syrizo.wework.msg.common.utils.excel;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.msg.common.utils.excel.ExcelUtils.ExcelHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelUtilsTest {

    @Test
    void buildsATemplateAndReadsCellValuesBack() throws Exception {
        ExcelHeader name = header("姓名", true, 1, null, null);
        ExcelHeader age = header("年龄", false, 2, null, null);
        // City is marked as a large pull-down and sex as a small one; the assertions below expect
        // different storage for these two cases.
        ExcelHeader city = header("城市", false, 1, true, List.of("北京", "上海", "广州"));
        ExcelHeader sex = header("性别", false, 1, false, List.of("男", "女"));
        XSSFWorkbook built = ExcelUtils.initExcel("客户", List.of(name, age, city, sex), 0);
        ExcelUtils.createTip(built, "请勿修改表头");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        built.write(out);

        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            XSSFSheet sheet = workbook.getSheetAt(0);
            XSSFRow header = sheet.getRow(0);
            assertThat(header.getCell(0).getStringCellValue()).isEqualTo("*姓名");
            // Column 4 is the first column after the four headers. The sign text is the sheet name
            // plus the fixed suffix, and it is expected only in row 0, so row 5 fails.
            assertThat(ExcelUtils.validateSignCell(workbook, 0, 4, "客户-请勿删除")).isTrue();
            assertThat(ExcelUtils.validateSignCell(workbook, 5, 4, "客户-请勿删除")).isFalse();
            assertThat(workbook.isSheetHidden(workbook.getSheetIndex("城市"))).isTrue();
            assertThat(workbook.getSheet("注意事项").getRow(0).getCell(0).getStringCellValue()).isEqualTo("请勿修改表头");
            // Name and age have no options, so exactly two validations are expected. The large
            // list points at three rows of its hidden sheet, while the small list is inlined as a
            // quoted comma list.
            assertThat(sheet.getDataValidations()).extracting(DataValidation::getValidationConstraint)
                    .extracting(c -> c.getFormula1()).containsExactlyInAnyOrder("'城市'!$A$1:$A$3", "\"男,女\"");

            XSSFRow row = sheet.createRow(1);
            // A row created with no cells counts as blank.
            assertThat(ExcelUtils.isBlankRow(row)).isTrue();
            row.createCell(2).setCellValue("北京");
            assertThat(ExcelUtils.isBlankRow(row)).isFalse();
            row.createCell(0).setCellValue("张三");
            row.createCell(1).setCellValue(2.5);
            row.createCell(2).setCellValue(true);
            row.createCell(3).setCellFormula("1+1");
            assertThat(ExcelUtils.isBlankRow(row)).isFalse();
            assertThat(ExcelUtils.getValue(row.getCell(0), null)).isEqualTo("张三");
            // With no format the number is given two decimals; with "0" it has none.
            assertThat(ExcelUtils.getValue(row.getCell(1), null)).isEqualTo("2.50");
            assertThat(ExcelUtils.getValue(row.getCell(1), "0")).isEqualTo("2");
            assertThat(ExcelUtils.getValue(row.getCell(2), null)).isEqualTo("true");
            // For a formula cell the formula text comes back, not its evaluated result.
            assertThat(ExcelUtils.getValue(row.getCell(3), null)).isEqualTo("1+1");
            assertThat(ExcelUtils.getValue(null, null)).isNull();
        }
    }

    /**
     * The large flag is a nullable Boolean, so headers without options pass null for both large
     * and pullDown.
     */
    private static ExcelHeader header(String name, boolean must, int type, Boolean large, List<String> pullDown) {
        ExcelHeader header = new ExcelHeader();
        header.setName(name);
        header.setIsMust(must);
        header.setColumnType(type);
        header.setIsLargePullDown(large);
        header.setPullDownList(pullDown);
        return header;
    }
}
