/*
 * Builds the printer text for a purchase order or sales invoice by joining pieces from
 * CommonUtils.getZplTextLine into one string. buildOrderReport is the entry point: it stores the
 * context and document type, then writes the title. For the listed distributor codes it then
 * writes the document-type line, the header block, and loads the transaction items. Last come the
 * item rows, totals and signature lines. The methods share state through instance fields
 * (labelPrefix, labelSuffix, the running totals, remark) and through fields inherited from
 * PrintData. The header must therefore run before the item section, which reads the label fields
 * and the loaded items. Each method catches its own exceptions, logs them, and keeps whatever text
 * was already appended.
 */
package app.receipt;

import app.logging.AppLogger;

import android.content.Context;

import app.printer.PrintData;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.DivisionSettings;
import app.sales.RouteSettings;
import app.db2.DbCommon;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.model2.TransactionItem;
import app.settings.UnitMeasureUtils;
import app.customer.CustomerInfo;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Reads inherited fields it does not declare (customerId, divisionId, documentPrefix,
 * documentNumber, transactionDate, transactionItems, totalTaxes, balanceDueAmount) after calling
 * the inherited loadHeaderData and loadTransactionItems.
 */
public final class OrderReport extends PrintData {

    /**
     * unitRate, quantity and lineNet are overwritten for each item in buildItemDetails. The total
     * fields are reset at the start of that method and accumulate over transactionItems.
     */
    public double  unitRate,
            quantity,
            totalAmount, // Total Amount
            totalQuantity,
            totalTax, // Total Tax Amount on all Items
            netTotal,
            lineNet;
    /**
     * Set from docCode in buildOrderReport and passed to loadHeaderData by the header and
     * signature methods, so buildOrderReport has to assign it before calling them.
     */
    public int documentType;
    /**
     * Stays null until buildOrderReport assigns it, and every other method reads string resources
     * and the language label through it.
     */
    public Context context = null;
    public String division;
    /**
     * A field rather than a local, so it carries over from one item to the next and from one call
     * to the next unless an item supplies a non-null legend.
     */
    public String remark = "";
    /**
     * labelPrefix and labelSuffix stay empty until appendOrderHeader sets them from the current
     * language. The signature and totals labels built later depend on them.
     */
    public String itemCode, itemDescription , unitOfMeasure, labelSuffix = "", labelPrefix = "" ;
    public double totalDiscount = 0;
    /**
     * Number of dash characters in each separator rule.
     */
    public final int lineWidth = 118;

    /**
     * docCode picks the title: UnitMeasureUtils.sequence gives a purchase order and 2 gives
     * a sales invoice. The header, item rows and signatures are added only for the distributor
     * codes checked below. For any other code, only the title lines are returned.
     */
    public final String buildOrderReport (Context context, int printerWidth, int docGap, int docCode){
        // Stays null only if the first logging call fails; after that the method returns whatever
        // was appended, even when a later step throws.
        StringBuilder receiptBuilder = null;
        try {
            AppLogger.info( "generateOrderReport " ,"DbOrderReport_ZQ520") ;
            this.context = context;
            receiptBuilder = new StringBuilder();
            documentType = docCode;
            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
            String documentTitle = "";
            // Loaded here only for paymentType; appendOrderHeader loads the customer again for its
            // own fields.
            CustomerInfo customer = PrintData.loadCustomerDetails(customerId);

            // For a docCode that matches neither case, documentTitle stays empty and an empty
            // title line is still appended.
            if (documentType == UnitMeasureUtils.sequence)
                documentTitle = context.getString(R.string.PrintLable_PurchaseOrder);
            else if (documentType == 2)
                documentTitle = context.getString(R.string.PrintLable_SalesInvoice);
            receiptBuilder.append(CommonUtils.getZplTextLine(documentTitle, 320, true, true));
            CommonUtils.incrementPrintYOffset();
            // For AUJAN_JOR and the tax-invoice client, paymentType 0 picks a cash label and any
            // other value a credit label, with order or invoice chosen by documentType. For
            // example, paymentType 0 with docCode 2 gives CASHTAXINVOICE. Every other distributor
            // starts with CASHINVOICE.
            String transactionType = AppConfig.distributorCode.equals("AUJAN_JOR") || AppConfig.distributorCode.equals(AppConstants.TAX_INVOICE_CLIENT_CODE) ?
                    (customer.paymentType == 0 ?
                            (documentType==UnitMeasureUtils.sequence) ?
                                    context.getString(R.string.PrintLable_CASHTAXORDER)
                                    :context.getString(R.string.PrintLable_CASHTAXINVOICE)
                            :(documentType==UnitMeasureUtils.sequence) ?
                            context.getString(R.string.PrintLable_CREDITTAXORDER)
                            :context.getString(R.string.PrintLable_CREDITTAXINVOICE))
                    :context.getString(R.string.PrintLable_CASHINVOICE);
            // These four distributors always get a cash label whatever the customer's payment
            // type. A docCode that is neither case keeps the value chosen above.
            if (AppConfig.distributorCode.equals("IBFI") || AppConfig.distributorCode.equals("GFI") ||AppConfig.distributorCode.equals("DITRA") || AppConfig.distributorCode.equals("GULF_INTERNATIONAL")){
                if (documentType==UnitMeasureUtils.sequence)
                    transactionType =context.getString(R.string.PrintLable_CASHORDER);
                else if (documentType == 2)
                    transactionType = context.getString(R.string.PrintLable_CASHINVOICE);
            }
            // Order matters here: the header loads header data and sets the label affixes,
            // loadTransactionItems fills transactionItems, and the signature section then builds
            // the item rows from them before its own lines.
            if (AppConfig.distributorCode.equals("IBFI") || AppConfig.distributorCode.equals("GFI") ||AppConfig.distributorCode.equals("DITRA") || AppConfig.distributorCode.equals("GULF_INTERNATIONAL")
                    || AppConfig.distributorCode.equals(AppConstants.TAX_INVOICE_CLIENT_CODE) || AppConfig.distributorCode.equals(AppConstants.BILINGUAL_CLIENT_CODE)){
                receiptBuilder.append(CommonUtils.getZplTextLine(transactionType, 320, true, true));
                CommonUtils.incrementPrintYOffset();
                appendOrderHeader(receiptBuilder, printerWidth, docGap);
                loadTransactionItems(printerWidth, docGap);
                appendSignatureSection(receiptBuilder, printerWidth, docGap) ;
                CommonUtils.incrementPrintYOffset();
                CommonUtils.incrementPrintYOffset();
            }
        }
        catch (Exception ex){
            // The exception is logged and not rethrown, so the caller still gets the text built up
            // to the failing step.
            AppLogger.logException("generateOrderReport" , ex ,OrderReport.class.getSimpleName(), true) ;
        }
        return receiptBuilder != null ? receiptBuilder.toString() : null;
    }

    public final void appendOrderHeader(StringBuilder stringBuilder, int printerWidth, int docGap) {
        int lineLen = lineWidth;
        try {
            AppLogger.info( "generateOrderHeader " ,"DbOrderReport_ZQ520") ;
            // Loads header data before the fields below (documentPrefix, documentNumber,
            // transactionDate) are printed.
            loadHeaderData(printerWidth, docGap, documentType);

            CustomerInfo customer = PrintData.loadCustomerDetails(customerId);
            division = CommonUtils.getDivisionDescription(divisionId);

            final String customerName;
            // English puts the colon after each label and prints the customer's English name. Any
            // other language puts it before the label, for right-to-left layout, and prints the
            // Arabic name. A resource "Branch:" thus prints as "Branch:" in English and ":Branch"
            // otherwise.
            if (AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))) {
                labelSuffix = ":";
                labelPrefix = "";
                customerName = customer.name;
            } else {
                labelSuffix = "";
                labelPrefix = ":";
                customerName = customer.arabicName;
            }
            // Each row pairs a label at x 20 (or 420 for a second pair on the same row) with its
            // value further right. Only a row's last piece passes true as the final argument.
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_BRANCH).replace(":","")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(AppConfig.branchName, 130, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineLen), 0, false, true));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_CUSTOMER).replace(":", "")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(customer.code + " - " + customerName, 148, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_TEL).replace(":", "")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(customer.phone, 130, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_CONTACTNAME).replace(":", "")+labelSuffix, 420, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(customer.contactName, 620, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_ADDRESS).replace(":", "")+labelSuffix, 20, true, false));
            // The three address lines are joined with no separator between them.
            stringBuilder.append(CommonUtils.getZplTextLine(customer.address1 + customer.address2 + customer.address3, 130, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineLen), 0, false, true));

            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_ROUTENO).replace(":", "")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(RouteSettings.routeNo, 140, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_SALESMAN).replace(":", "")+labelSuffix, 420, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(CustomerQueries.salesmanCode + " - " + CustomerQueries.resolveSalesmanName(), 540, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_DIVISION).replace(":", "")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(division, 130, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_INVOICENO).replace(":", "")+labelSuffix, 20, true, false));
            // Document number printed as documentPrefix directly followed by documentNumber.
            stringBuilder.append(CommonUtils.getZplTextLine(documentPrefix + documentNumber, 150, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_DATE).replace(":", "")+labelSuffix, 420, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(transactionDate, 500, true, true));
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineLen), 0, false, true));
            // Column headings use the same x values as the item rows in buildItemDetails, so both
            // must change together.
            stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_ItemCode), 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_ItemDescription), 155, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_UOM), 418, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_QTY), 495, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_UnitPrice), 558, true, false));
            // The bilingual client has no discount column, and its amount heading sits at 680,
            // where other distributors show discount. The item rows follow the same split.
            if (AppConfig.distributorCode.equals(AppConstants.BILINGUAL_CLIENT_CODE)) {
                stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_Amount), 680, true, true));
            }else{
                stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_Discount), 662, true, false));
                stringBuilder.append(CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_Amount), 732, true, true));
            }
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineLen), 0, false, true));
        }
        catch (Exception ex){
            // Pieces appended before the failure stay in stringBuilder, so the header may be
            // partial.
            AppLogger.logException("generateOrderHeader" , ex ,OrderReport.class.getSimpleName(), true) ;
        }
    }

    public final void appendSignatureSection (StringBuilder stringBuilder, int printerWidth, int docGap) {
        try {
            AppLogger.info( "generateOrderDetails " ,"DbOrderReport_ZQ520") ;
            // Item rows and totals are appended first, so they print above the message and
            // signature lines.
            stringBuilder.append(buildItemDetails()) ;
            // Header data is loaded a second time, after buildItemDetails has already read
            // totalTaxes and balanceDueAmount.
            loadHeaderData(printerWidth, docGap, documentType);
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineWidth), 0, false, true)) ;

            CommonUtils.incrementPrintYOffset();
            // Message text from DbCommon printed on its own row above the signatures.
            stringBuilder.append(CommonUtils.getZplTextLine(DbCommon.getMessageText(), 20, true, true));

            // Two signature blanks of 20 underscores on one row: the customer's on the left, the
            // salesman's at x 450.
            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_CUSTOMERSIGN).replace(":", "")+labelSuffix, 20, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("_", 20), 130, true, false));

            stringBuilder.append(CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_SALESMANSIGN).replace(":", "")+labelSuffix, 450, true, false));
            stringBuilder.append(CommonUtils.getZplTextLine(CommonUtils.replicateString("_", 20), 550, true, true));

            CommonUtils.incrementPrintYOffset();
            CommonUtils.incrementPrintYOffset();
        }catch (Exception ex){
            // Logged without rethrowing; anything already appended stays in stringBuilder.
            AppLogger.logException("generateOrderDetails" , ex ,OrderReport.class.getSimpleName(), true) ;
        }
    }

    public final String buildItemDetails() {
        String itemTransDetails = null;
        try {
            AppLogger.info( "generateItemTrnDetails " ,"DbOrderReport_ZQ520") ;
            // Every total is reset, so a repeated call on the same instance starts again from 0.
            totalQuantity = 0;
            netTotal  = 0;
            totalAmount = 0;
            totalDiscount = 0;
            totalTax = 0;
        }
        catch (Exception ex){
            AppLogger.logError("generateItemTrnDetails",ex, OrderReport.class.getSimpleName()) ;
            return itemTransDetails;
        }
        itemTransDetails = "";
        try {
            // Besides the accessors marked inline, getLegend holds the remark and getHeading the
            // unit rate. getArea is multiplied by the rate into totalTax.
            for (TransactionItem trnObj : transactionItems) {
                itemCode = trnObj.getSummary(); // ItemCode
                itemDescription = trnObj.getFormat();// Item Description
                // When the legend is null, remark keeps the previous item's value. The literal
                // text "null" and an empty legend both become "".
                if (trnObj.getLegend() != null){
                    remark = trnObj.getLegend().equalsIgnoreCase("null") || trnObj.getLegend().isEmpty() ? "" : trnObj.getLegend();
                }
                // Descriptions are cut to 25 characters in English and 30 otherwise, so they fit
                // before the UOM column at x 430.
                if (AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))) {
                    if (itemDescription.length() > 25) {
                        itemDescription = itemDescription.substring(0, 25);
                    }
                }else {
                    if (itemDescription.length() > 30) {
                        itemDescription = itemDescription.substring(0, 30);
                    }
                }
                if (remark.length() > 25){
                    remark = remark.substring(0,25);
                }
                // Unit rate is rounded to 3 decimals before any product below uses it.
                unitRate = CommonUtils.roundDecimal(trnObj.getHeading(), 3);
                unitOfMeasure = trnObj.getName(); // Unit Of Measure such as KG \ L \ M
                double discount;
                // Sequence 1 marks a free-of-charge (FOC) line
                if(trnObj.getSequence() == 1){
                    // Zeroing applies only to quantity and discount. lineNet and the discount
                    // amount printed for other distributors still use the raw getDistance and
                    // getWidth.
                    quantity = 0;
                    discount = 0;
                }
                else {
                    quantity = trnObj.getDistance(); // Quantity
                    // The bilingual client keeps the discount unrounded; others round it to 3
                    // decimals.
                    discount = (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE) ?trnObj.getWidth():CommonUtils.roundDecimal(trnObj.getWidth(),3));// Discount
                }
                // Example: quantity 10, discount 1, area 1.6, rate 2.5 adds 25 to totalAmount, 2.5
                // to totalDiscount and 4.0 to totalTax.
                totalAmount = totalAmount + (quantity * unitRate);
                totalDiscount = totalDiscount + (discount * unitRate);
                totalTax = (totalTax  + (trnObj.getArea() * unitRate));
                // Line net is quantity minus discount plus tax, times rate. The example above
                // gives (10 - 1 + 1.6) * 2.5 = 26.5.
                lineNet = ((trnObj.getDistance() - trnObj.getWidth() + trnObj.getArea()) * unitRate); // Line Net
                totalQuantity = (totalQuantity + unitRate);
                // AUJAN_JOR sums (quantity - discount) * rate, leaving tax out, and adds nothing
                // for FOC lines. The example adds 22.5.
                if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")){
                    if (trnObj.getSequence() != 1){
                        netTotal = (quantity* unitRate) - (trnObj.getWidth()* unitRate) + netTotal ;
                    }else netTotal = netTotal + 0;
                }else {
                    // Other distributors add the full lineNet, tax included. Non-bilingual clients
                    // round the running sum to 3 decimals after every line, while the bilingual
                    // client keeps it exact.
                    if (!AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE)){
                        netTotal = CommonUtils.roundDecimal((netTotal + lineNet), 3);
                    }else netTotal = (netTotal + lineNet);
                }
                // Item code at x 20, description at 130 for AUJAN_JOR in Arabic and at 136 in
                // every other case.
                if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")) {
                    itemTransDetails = AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_Arabic))?
                            (itemTransDetails
                                    + CommonUtils.getZplTextLine(itemCode, 20, false, false)
                                    + CommonUtils.getZplTextLine(this.itemDescription, 130, true, false))
                            :(itemTransDetails
                            + CommonUtils.getZplTextLine(itemCode, 20, false, false)
                            + CommonUtils.getZplTextLine(this.itemDescription, 136, true, false));
                }else {
                    itemTransDetails = (itemTransDetails
                            + CommonUtils.getZplTextLine(itemCode, 20, false, false )
                            + CommonUtils.getZplTextLine(this.itemDescription, 136, true, false));
                }
                // An FOC line shows "FOC" in the UOM column instead of its unit of measure; the
                // unit rate is printed either way.
                itemTransDetails = trnObj.getSequence() == 1?
                        (itemTransDetails
                                + CommonUtils.getZplTextLine("FOC", 430, true, false)
                                + CommonUtils.getZplTextLine(String.valueOf(this.unitRate), 510, false, false))
                        :(itemTransDetails
                        + CommonUtils.getZplTextLine(unitOfMeasure, 430, true, false)
                        + CommonUtils.getZplTextLine(String.valueOf(this.unitRate), 510, false, false));
                // The amount printed per line differs by distributor. AUJAN_JOR prints (quantity -
                // discount) * rate and the bilingual client quantity * rate, both 0 for FOC.
                // Others print lineNet, rounded to 3 decimals.
                double lineNetTotal;
                if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")) {
                    lineNetTotal = trnObj.getSequence() != 1 ?
                            CommonUtils.roundDecimal((quantity * unitRate) - (trnObj.getWidth() * unitRate),3) : 0;
                }else if (AppConfig.getDistributorCode().equalsIgnoreCase(AppConstants.BILINGUAL_CLIENT_CODE)) {
                    if (trnObj.getSequence() != 1) {
                        lineNetTotal = CommonUtils.roundDecimal(quantity * unitRate, 3);
                    } else {
                        netTotal += 0;
                        lineNetTotal = 0;
                    }
                }else {
                    lineNetTotal = AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE) ? lineNet : CommonUtils.roundDecimal(lineNet, 3);
                }
                // Bilingual row: quantity at 552 and amount at 680 end the row. In English a
                // non-empty remark follows on its own row at x 90.
                if (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE)) {
                    itemTransDetails = (itemTransDetails
                            + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(quantity), 552, false, false)
                            + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(lineNetTotal), 680, false, true));
                    if (remark != null && !remark.isEmpty() && AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))) {
                        itemTransDetails = (itemTransDetails + CommonUtils.getZplTextLine(this.remark, 90, true, true));
                    }
                } else {
                    // Other distributors print quantity, the discount amount (discount times rate)
                    // and the line amount at 580, 680 and 750.
                    itemTransDetails = (itemTransDetails
                            + CommonUtils.getZplTextLine(CommonUtils.formatDouble(quantity), 580, false, false)
                            + CommonUtils.getZplTextLine(CommonUtils.formatDouble(trnObj.getWidth() * unitRate), 680, false, false)
                            + CommonUtils.getZplTextLine(CommonUtils.formatDouble(lineNetTotal), 750, false, true));
                }
            }
            // Only the remark left from the last item is printed, and only when the currency code
            // is "1".
            if (!remark.equalsIgnoreCase("null") && AppConfig.getCurrencyCode().equals("1")) {
                itemTransDetails = (itemTransDetails + CommonUtils.getZplTextLine(this.remark, 130, true, true));
            }
            // Update Tax Here From Code
            double taxTotal;
            // AUJAN_JOR uses the item tax sum, falls back to the inherited totalTaxes when that
            // sum rounds to 0, and writes the result back into totalTaxes.
            if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")){
                taxTotal = CommonUtils.roundDecimal(totalTax,3) == 0 ? CommonUtils.roundDecimal(totalTaxes,3) : CommonUtils.roundDecimal(totalTax,3);
                totalTaxes = taxTotal;
            }
            else taxTotal = CommonUtils.roundDecimal(totalTaxes,3);

            //Update Net Total Here From Code
            double grandTotal;
            // AUJAN_JOR takes the grand total from balanceDueAmount, not from the line sums. The
            // line nets already hold the item taxes (totalTax), so only the rest of totalTaxes, the
            // order's own tax, is added. The bilingual client keeps the sum unrounded. Others round
            // it to 3 decimals.
            if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")){
                grandTotal =  CommonUtils.roundDecimal(balanceDueAmount,3);
            }
            else if (AppConfig.getDistributorCode().equalsIgnoreCase(AppConstants.BILINGUAL_CLIENT_CODE)) grandTotal = netTotal + totalTaxes - totalTax;
            else grandTotal = CommonUtils.roundDecimal(netTotal + totalTaxes - totalTax,3) ;

            itemTransDetails = (itemTransDetails + CommonUtils.getZplTextLine(CommonUtils.replicateString("-", lineWidth), 0, false, true));

            // Bilingual totals rows show the English label at 350 only in English. The Arabic
            // label always sits at 680. In English the affixes are "" and ":", and otherwise they
            // are ":" and "", so swapping their order in the non-English branch still puts the
            // colon after the Arabic label.
            if (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE)) {
                itemTransDetails = AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English)) ?
                        (itemTransDetails
                                + CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_TotalQTY).replace(":", "")+labelSuffix, 350, true, false)
                                + CommonUtils.getZplTextLine(String.valueOf(totalQuantity), 552, false, false)
                                + CommonUtils.getZplTextLine(labelPrefix+"اجمالى الكمية".replace(":", "")+labelSuffix, 680, true, true))
                        :(itemTransDetails
                        + CommonUtils.getZplTextLine(String.valueOf(totalQuantity), 552, false, false)
                        + CommonUtils.getZplTextLine(labelSuffix+"اجمالى الكمية".replace(":", "")+labelPrefix, 680, true, true));
            }else {
                // Other distributors print each total as a label at 500 and its value at 720.
                itemTransDetails = (itemTransDetails
                        + CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_TotalQTY).replace(":", "")+labelSuffix, 500, true, false)
                        + CommonUtils.getZplTextLine(String.valueOf(totalQuantity), 720, false, true));
            }
            if (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE)) {
                itemTransDetails = AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))?
                        (itemTransDetails
                                + CommonUtils.getZplTextLine(labelPrefix+"Amount Total :".replace(":", "")+labelSuffix, 350, true, false)
                                + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(totalAmount), 552, true, false)
                                + CommonUtils.getZplTextLine(labelPrefix+"اجمالى المبلغ:".replace(":", "")+labelSuffix, 680, true, true))
                        :(itemTransDetails
                        + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(totalAmount), 552, true, false)
                        + CommonUtils.getZplTextLine(labelSuffix + "اجمالى المبلغ:".replace(":", "")+labelPrefix, 680, true, true));
            }else {
                // totalAmount is the sum of quantity * rate, before discount and tax, which the
                // label reflects.
                itemTransDetails = (itemTransDetails
                        + CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_TotalBeforeTAX).replace(":", "")+labelSuffix, 500, true, false)
                        + CommonUtils.getZplTextLine(CommonUtils.formatDouble(totalAmount), 720, false, true));
            }
            // AUJAN_JOR alone gets a tax row. The percentage is fixed text, not derived from
            // taxTotal.
            if (AppConfig.getDistributorCode().equalsIgnoreCase("AUJAN_JOR")) {
                itemTransDetails = (itemTransDetails
                        + CommonUtils.getZplTextLine(context.getString(R.string.PrintLable_TAX).replace(":", ""), 500, true, false)
                        + CommonUtils.getZplTextLine(" 16.0% :", 540, false, false)
                        + CommonUtils.getZplTextLine(CommonUtils.formatDouble( taxTotal), 750, false, true));
            }
            else if (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE) ) {
                // Bilingual clients get a discount total row instead; other distributors show
                // neither tax nor discount totals.
                itemTransDetails = AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English)) ?
                        (itemTransDetails
                                + CommonUtils.getZplTextLine(labelPrefix + " Disc Total :".replace(":", "") +labelSuffix, 350, true, false)
                                + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(totalDiscount), 552, false, false)
                                + CommonUtils.getZplTextLine(labelPrefix +" الخصم:".replace(":", "")+labelSuffix, 680, true, true))
                        :(itemTransDetails
                        + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(totalDiscount), 552, false, false)
                        + CommonUtils.getZplTextLine(labelSuffix + " الخصم:".replace(":", "")+labelPrefix , 680, true, true));
            }
            if (AppConfig.getDistributorCode().equals(AppConstants.BILINGUAL_CLIENT_CODE)) {
                itemTransDetails = AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))?
                        (itemTransDetails
                                + CommonUtils.getZplTextLine(labelPrefix+"Total :".replace(":", "")+labelSuffix, 350, true, false)
                                + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(grandTotal), 552, false, false)
                                + CommonUtils.getZplTextLine(labelPrefix+"صافى المبلغ:".replace(":", "")+labelSuffix, 680, true, true))
                        :(itemTransDetails
                        + CommonUtils.getZplTextLine(CommonUtils.getFormattedDecimalWithZero(grandTotal), 552, false, false)
                        + CommonUtils.getZplTextLine(labelSuffix+"صافى المبلغ:".replace(":", "")+labelPrefix, 680, true, true));
            }else {
                itemTransDetails = (itemTransDetails
                        + CommonUtils.getZplTextLine(labelPrefix+context.getString(R.string.PrintLable_FinalTotal).replace(":", "")+labelSuffix, 500, true, false)
                        + CommonUtils.getZplTextLine(CommonUtils.formatDouble(grandTotal), 720, false, true));
            }
            // Spells out grandTotal: the whole part goes through DivisionSettings.toWords. The
            // digits after the point come from its decimal string, so 27.5 gives 27 and "5".
            int intPart=(int)Math.floor(grandTotal);
            String netddVal=String.valueOf(grandTotal);
            String desit=netddVal.substring(netddVal.indexOf("."));
            desit=desit.replace(".", "");
            String tval=DivisionSettings.toWords(intPart)+" . ";
            String[] variables=String.valueOf(desit).split("");

            for (int i=1;i<variables.length;i++)
            {
                tval=tval+DivisionSettings.toWords(Integer.valueOf(variables[i]))+" ";
            }
            String tt=tval.toUpperCase();
            double bankAmount = CommonUtils.roundDecimal(0,3),
                   cashAmount = CommonUtils.roundDecimal(0, 3);
        }
        catch (Exception ex){
            // Logged without rethrowing, so the method returns the rows built up to the failure.
            AppLogger.logError("generateItemTrnDetails" ,ex, OrderReport.class.getSimpleName()) ;
        }
        // The result is appended by appendSignatureSection; it is null only if resetting the
        // totals failed.
        return itemTransDetails  ;
    }
}
