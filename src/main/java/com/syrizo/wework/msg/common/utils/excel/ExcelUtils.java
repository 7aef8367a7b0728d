/*
 * Builds Excel import templates with Apache POI and reads uploaded cells back as strings.
 * initExcel creates a workbook whose first sheet has a styled header row at index skip, one cell
 * per ExcelHeader. For each column it sets a default number or text format and, when the header
 * has options, a dropdown validation: either an inline list or a range on a hidden sheet. After
 * the last header it writes a white marker cell, whose text validateSignCell can later compare
 * against sheet 0. createTip and createGather add a notes sheet and summary rows, while isBlankRow
 * and getValue turn row and cell contents into strings for parsing.
 */
package com.syrizo.wework.msg.common.utils.excel;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *@Description excel工具
 */
public class ExcelUtils {

    /**
     * Header cells go in row skip, but the dropdown validations always cover zero-based rows 1 to
     * 1001 whatever skip is. The marker cell ends up in the column whose index equals the number
     * of headers.
     */
    public static XSSFWorkbook initExcel(String sheetName, List<ExcelHeader> excelHeaderList, int skip) {

        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);

        // Header style is bold, centred both ways, thin-bordered on all four sides and filled
        // solid sky blue.
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        XSSFFont font = workbook.createFont();

        font.setBold(true);
        cellStyle.setFont(font);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);

        cellStyle.setFillForegroundColor(IndexedColors.SKY_BLUE.getIndex());
        cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyle.setLocked(true); //设置单元格锁定
        XSSFRow row = sheet.createRow(skip);
        row.setHeightInPoints(25);

        // Red font used only for the leading asterisk of required columns; the rest of the header
        // text keeps the workbook default font.
        XSSFFont starFont = workbook.createFont();
        starFont.setColor(IndexedColors.RED.getIndex());

        // Three default column styles share one data format table: "@" keeps cells as text, "0.00"
        // shows two decimals and "0" shows whole numbers.
        XSSFDataFormat dataFormat = workbook.createDataFormat();
        XSSFCellStyle stringCellStyle = workbook.createCellStyle();
        stringCellStyle.setDataFormat(dataFormat.getFormat("@"));

        XSSFCellStyle positiveNumberCellStyle = workbook.createCellStyle();
        positiveNumberCellStyle.setDataFormat(dataFormat.getFormat("0.00"));

        XSSFCellStyle rationalNumberCellStyle = workbook.createCellStyle();
        rationalNumberCellStyle.setDataFormat(dataFormat.getFormat("0"));

        int columnIndex = 0;
        // A null or empty list still produces the header row, holding only the marker cell in
        // column 0.
        if (CollectionUtils.isNotEmpty(excelHeaderList)) {
            for (ExcelHeader excelHeader : excelHeaderList) {
                XSSFCell cell = row.createCell(columnIndex, CellType.STRING);
                // The text starts empty so the asterisk can be appended with its own font before
                // the plain name. BooleanUtils.isTrue treats a null isMust as false.
                XSSFRichTextString columnNameString = new XSSFRichTextString("");
                if (BooleanUtils.isTrue(excelHeader.getIsMust())) {
                    columnNameString.append("*", starFont);
                }
                columnNameString.append(excelHeader.getName());
                cell.setCellValue(columnNameString);
                cell.setCellStyle(cellStyle);
                sheet.autoSizeColumn(columnIndex, true);
                // This width replaces the one autoSizeColumn just set. It is the byte length of
                // the header text in the platform default charset times 350, in 1/256-character
                // units. In UTF-8, "*姓名" is 1+3+3 = 7 bytes, giving 2450.
                sheet.setColumnWidth(columnIndex, columnNameString.toString().getBytes().length * 350);

                Integer columnType = excelHeader.getColumnType();
                // Objects.equals tolerates a null columnType. Type 2 gets the "0" style and type 3
                // gets "0.00", while 1, null or any other value falls back to text "@".
                if (Objects.equals(columnType, 2)) {
                    sheet.setDefaultColumnStyle(columnIndex, rationalNumberCellStyle);
                } else if (Objects.equals(columnType, 3)) {
                    sheet.setDefaultColumnStyle(columnIndex, positiveNumberCellStyle);
                } else {
                    sheet.setDefaultColumnStyle(columnIndex, stringCellStyle);
                }

                List<String> pullDownList = excelHeader.getPullDownList();

                // Only a non-empty option list adds a validation.
                if (CollectionUtils.isNotEmpty(pullDownList)) {
                    DataValidationHelper help = new XSSFDataValidationHelper(sheet);
                    Boolean isLargePullDown = excelHeader.getIsLargePullDown();

                    // BooleanUtils.isFalse is true only for Boolean.FALSE, so both null and true
                    // take the hidden-sheet branch.
                    if (BooleanUtils.isFalse(isLargePullDown)) {
                        // The option values are written straight into the validation itself,
                        // whereas the other branch stores them in cells.
                        XSSFDataValidationConstraint constraint = new XSSFDataValidationConstraint(pullDownList.stream().toArray(String[]::new));
                        // Zero-based rows 1 to 1001 of this one column, which are Excel rows 2 to
                        // 1002.
                        CellRangeAddressList regions = new CellRangeAddressList(1, 1001, columnIndex, columnIndex);
                        DataValidation validation = help.createValidation(constraint, regions);
                        // The error box blocks any value outside the list. Blank cells are still
                        // allowed, so an empty cell passes.
                        validation.createErrorBox("输入值有误", "请从下拉框中选择");
                        validation.setShowErrorBox(true);
                        validation.setEmptyCellAllowed(true);
                        sheet.addValidationData(validation);

                    } else {
                        // large option lists live on a hidden sheet referenced by a formula
                        final XSSFSheet hidenSheet = workbook.createSheet(excelHeader.getName());
                        for (int i = 0; i < pullDownList.size(); i++) {
                            // One option per row in column A, starting at row 0, which is what the
                            // $A$1 start of the range below assumes.
                            hidenSheet.createRow(i).createCell(0).setCellValue(pullDownList.get(i));
                        }
                        final CellRangeAddressList regions = new CellRangeAddressList(1, 1001, columnIndex, columnIndex);
                        // The helper is built on the hidden sheet, but the validation it creates
                        // is added to the main sheet.
                        final DataValidationHelper dvHelper = new XSSFDataValidationHelper(hidenSheet);
                        // The range runs down column A for exactly as many rows as there are
                        // options. For example, 3 options on sheet "城市" give "'城市'!$A$1:$A$3".
                        final DataValidationConstraint formulaListConstraint = dvHelper.createFormulaListConstraint("'" + hidenSheet.getSheetName().replace("'", "''") + "'!$A$1:$A$" + pullDownList.size());
                        final DataValidation dataValidation = dvHelper.createValidation(formulaListConstraint, regions);
                        dataValidation.createErrorBox("输入值有误", "请从下拉框中选择");
                        dataValidation.setShowErrorBox(true);
                        dataValidation.setEmptyCellAllowed(true);
                        sheet.addValidationData(dataValidation);
                        // Sheets are appended in creation order, so the template sheet stays at
                        // index 0, which is the sheet validateSignCell reads.
                        workbook.setSheetHidden(workbook.getSheetIndex(hidenSheet), true);
                    }
                }
                // columnIndex advances only here, so after the loop it equals the header count.
                columnIndex++;
            }
        }
        XSSFCellStyle signCellStyle = workbook.createCellStyle();
        XSSFCell signCell = row.createCell(columnIndex, CellType.STRING);
        XSSFFont signFont = workbook.createFont();
        signFont.setColor(IndexedColors.WHITE.getIndex());

        // A white font hides the text against the default background. For sheetName "客户" with 3
        // headers, cell D at row skip reads "客户-请勿删除".
        signCell.setCellValue(sheetName + "-请勿删除");
        signCellStyle.setFont(signFont);
        signCellStyle.setLocked(true);

        signCell.setCellStyle(signCellStyle);
        return workbook;
    }

    /**
     * To match initExcel's marker, pass rowNum = skip, columnNum = number of headers and contrast
     * = sheetName + "-请勿删除". Only sheet 0 is read. Any exception, such as a missing row or cell or
     * a non-string cell, is swallowed and yields false.
     */
    public static boolean validateSignCell(Workbook workbook, int rowNum, int columnNum, String contrast) {
        boolean pass = false;
        try {
            Sheet sheet = workbook.getSheetAt(0);
            Row row = sheet.getRow(rowNum);
            String cellValue = row.getCell(columnNum).getStringCellValue();
            // StringUtils.equals is null-tolerant, so two nulls count as a match.
            if (StringUtils.equals(cellValue, contrast)) {
                pass = true;
            }
        } catch (Exception e) {
        }
        return pass;
    }

    /**
     * Appends a sheet with the fixed name "注意事项" holding the tip in A1 with a fresh default style.
     * Because the name is fixed, one workbook can take only one tip sheet.
     */
    public static void createTip(XSSFWorkbook workbook, String tip) {
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        XSSFSheet sheet = workbook.createSheet("注意事项");
        XSSFRow row = sheet.createRow(0);
        XSSFCell cell = row.createCell(0);
        cell.setCellValue(new XSSFRichTextString(tip));
        cell.setCellStyle(cellStyle);
    }

    /**
     * Rows 0 and 1 are written here, so data for this sheet must start at row 2 or later. Each
     * line is merged across columns 0 to mergerWidth inclusive.
     */
    public static void createGather(XSSFSheet sheet, int mergerWidth, int _total) {
        XSSFRow row = sheet.createRow(0);
        XSSFCell createCell = row.createCell(0);
        createCell.setCellValue(new StringBuilder("总笔数：").append(_total).append("笔").toString());
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, mergerWidth));
        row = sheet.createRow(1);
        createCell = row.createCell(0);
        // The download time uses the JVM default time zone, in the same pattern as fdf.
        createCell.setCellValue(new StringBuilder("下载时间：").append(FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss").format(new Date())).toString());
        sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, mergerWidth));
    }

    /**
     * Mutable per-column settings read by initExcel. By default the name is empty, the column is
     * optional text and any options go on a hidden sheet. pullDownList starts null, so there is no
     * dropdown until one is set.
     */
    public static class ExcelHeader {

        private String name = "";

        private Boolean isMust = false;

        /**
         * initExcel maps 2 to the "0" format and 3 to "0.00"; any other value yields a text
         * column.
         */
        private Integer columnType = 1;//1 默认文本 2 有理数 3 正数

        /**
         * Because this defaults to true, a header whose flag is never set gets the hidden-sheet
         * dropdown.
         */
        private Boolean isLargePullDown = true;//是否是大量下拉数据,true为大量下拉，false为少量下拉

        private List<String> pullDownList;

        private Integer maxLength;

        public String getName() {
            return this.name;
        }

        public Boolean getIsMust() {
            return this.isMust;
        }

        public Integer getColumnType() {
            return this.columnType;
        }

        public Boolean getIsLargePullDown() {
            return this.isLargePullDown;
        }

        public List<String> getPullDownList() {
            return this.pullDownList;
        }

        public Integer getMaxLength() {
            return this.maxLength;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setIsMust(final Boolean isMust) {
            this.isMust = isMust;
        }

        public void setColumnType(final Integer columnType) {
            this.columnType = columnType;
        }

        public void setIsLargePullDown(final Boolean isLargePullDown) {
            this.isLargePullDown = isLargePullDown;
        }

        public void setPullDownList(final List<String> pullDownList) {
            this.pullDownList = pullDownList;
        }

        public void setMaxLength(final Integer maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ExcelHeader)) return false;
            final ExcelHeader other = (ExcelHeader) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name))
                return false;
            final Object this$isMust = this.getIsMust();
            final Object other$isMust = other.getIsMust();
            if (this$isMust == null ? other$isMust != null : !this$isMust.equals(other$isMust))
                return false;
            final Object this$columnType = this.getColumnType();
            final Object other$columnType = other.getColumnType();
            if (this$columnType == null ? other$columnType != null : !this$columnType.equals(other$columnType))
                return false;
            final Object this$isLargePullDown = this.getIsLargePullDown();
            final Object other$isLargePullDown = other.getIsLargePullDown();
            if (this$isLargePullDown == null ? other$isLargePullDown != null : !this$isLargePullDown.equals(other$isLargePullDown))
                return false;
            final Object this$pullDownList = this.getPullDownList();
            final Object other$pullDownList = other.getPullDownList();
            if (this$pullDownList == null ? other$pullDownList != null : !this$pullDownList.equals(other$pullDownList))
                return false;
            final Object this$maxLength = this.getMaxLength();
            final Object other$maxLength = other.getMaxLength();
            if (this$maxLength == null ? other$maxLength != null : !this$maxLength.equals(other$maxLength))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof ExcelHeader;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $isMust = this.getIsMust();
            result = result * PRIME + ($isMust == null ? 43 : $isMust.hashCode());
            final Object $columnType = this.getColumnType();
            result = result * PRIME + ($columnType == null ? 43 : $columnType.hashCode());
            final Object $isLargePullDown = this.getIsLargePullDown();
            result = result * PRIME + ($isLargePullDown == null ? 43 : $isLargePullDown.hashCode());
            final Object $pullDownList = this.getPullDownList();
            result = result * PRIME + ($pullDownList == null ? 43 : $pullDownList.hashCode());
            final Object $maxLength = this.getMaxLength();
            result = result * PRIME + ($maxLength == null ? 43 : $maxLength.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ExcelUtils.ExcelHeader(name=" + this.getName() + ", isMust=" + this.getIsMust() + ", columnType=" + this.getColumnType() + ", isLargePullDown=" + this.getIsLargePullDown() + ", pullDownList=" + this.getPullDownList() + ", maxLength=" + this.getMaxLength() + ")";
        }
    }

    /**
     * A null row, or a row with no physical cell, counts as blank. Otherwise the row is blank only
     * when every cell in [firstCellNum, lastCellNum) yields a blank string.
     */
    public static boolean isBlankRow(Row row) {
        if (row == null)
            return true;
        if (row.getPhysicalNumberOfCells() == 0) {
            return true;
        }
        boolean result = true;
        // lastCellNum is one past the last cell, so the loop covers every index up to and
        // including the last cell. The empty-row case, where the bounds are negative, was already
        // returned above.
        for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
            // CREATE_NULL_AS_BLANK turns gaps into BLANK cells, which reach the default branch and
            // leave value null, so they never end the scan.
            Cell cell = row.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            String value = null;
            if (cell != null) {
                switch (cell.getCellTypeEnum()) {
                    case STRING:
                        value = cell.getStringCellValue();
                        break;
                    case NUMERIC:
                        // Any numeric cell counts as non-blank, since casting to int gives at
                        // least "0"; 0.4 becomes "0".
                        value = String.valueOf((int) cell.getNumericCellValue());
                        break;
                    case BOOLEAN:
                        value = String.valueOf(cell.getBooleanCellValue());
                        break;
                    case FORMULA:
                        // The formula text is used, not its result, so a formula that evaluates to
                        // "" still makes the row non-blank.
                        value = String.valueOf(cell.getCellFormula());
                        break;
                    default:
                        break;
                }
                // The first non-blank cell settles the answer, so the loop stops there.
                if (StringUtils.isNotBlank(value)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Shared formatter for date-formatted numeric cells in getValue; FastDateFormat instances can
     * be used from several threads at once.
     */
    public final static FastDateFormat fdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * A null cell yields null. Boolean cells give "true" or "false", and formula cells give their
     * formula text rather than the result. Any other type goes through getStringCellValue, which
     * returns "" for a blank cell.
     */
    public static String getValue(Cell cell, String format) {
        if (cell == null) {
            return null;
        }
        if (cell.getCellTypeEnum() == CellType.BOOLEAN) {
            return String.valueOf(cell.getBooleanCellValue());
        } else if (cell.getCellTypeEnum() == CellType.NUMERIC) {
            // A date-formatted number is converted with the 1900 date system and rendered as
            // "yyyy-MM-dd HH:mm:ss" in the JVM default time zone.
            if (DateUtil.isCellDateFormatted(cell)) { // 日期
                return fdf.format(DateUtil.getJavaDate(cell.getNumericCellValue()));
            } else {
                // The pattern defaults to "0.00", so 3 gives "3.00". DecimalFormat rounds
                // half-even, so with pattern "0" 2.5 gives "2" and 3.5 gives "4".
                return new DecimalFormat(format != null ? format : "0.00").format(cell.getNumericCellValue());
            }
        } else if (cell.getCellTypeEnum() == CellType.FORMULA) {
            return String.valueOf(cell.getCellFormula());
        } else {
            return String.valueOf(cell.getStringCellValue());
        }
    }
}
