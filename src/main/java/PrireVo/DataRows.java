/*
 * Fixed-capacity, append-only table of gene rows kept in three parallel arrays that setDataRow
 * fills in order and the getters read back by row index. toString and getGeneIDs render only the
 * filled rows, so unused capacity never appears in output.
 */
package PrireVo;

import java.io.IOException;

public class DataRows {

    private String[] geneIDs;
    private double[] hmmScore;
    private double[] logRatio;
    /**
     * Serves both as the next write slot and as the number of filled rows.
     */
    private int currentRow = 0;
    private int maxRows;

    public DataRows(int maxRows) {
        this.maxRows = maxRows;
        this.geneIDs = new String[this.maxRows];
        this.hmmScore = new double[this.maxRows];
        this.logRatio= new double[this.maxRows];
    }   //end constructor

    /**
     * Throws once capacity is reached instead of growing the arrays.
     */
    public void setDataRow(String geneID, double hmmScore, double logRatio) throws IOException {
        if(this.currentRow < this.maxRows) {
            geneIDs[this.currentRow] = geneID;
            this.hmmScore[this.currentRow] = hmmScore;
            this.logRatio[this.currentRow] = logRatio;
            this.currentRow++;
        } else
            throw new IOException("DataRows: No space for new rows!");
    }   //end setDataRow()

    /**
     * The getters check only against capacity, not against the filled count, so an unfilled row
     * within capacity returns null or 0.0.
     */
    public String getGeneIDOfRow(int row) throws IOException {
        if(row < this.maxRows)
            return geneIDs[row];
        else
            throw new IOException("DataRows: Row number is to high!");
    }   //end getGeneIDOfRow()

    public double getHMMScoreOfRow(int row) throws IOException {
        if(row < this.maxRows)
            return hmmScore[row];
        else
            throw new IOException("DataRows: Row number is to high!");
    }   //end getHMMScoreOfRow()

    public double getLogRatioOfRow(int row) throws IOException {
        if(row < this.maxRows)
            return logRatio[row];
        else
            throw new IOException("DataRows: Row number is to high!");
    }   //end getLogRatioOfRow()

    public String toString() {
        StringBuffer output = new StringBuffer(1000);
        output.append("Gene\t\tMean Log-Ratio\t\tMean Bind. Pos.\n");
        for(int i=0; i<currentRow; i++)
            try {   //kompliziert, damit er das 4 kommastellen pro double ausschmeisst
                output.append(getGeneIDOfRow(i));output.append("\t");
                // Casting to int truncates toward zero, so 1.234567 becomes 12345 and prints as
                // 1.2345; the log ratio comes before the HMM score, matching the header.
                output.append( (int)(getLogRatioOfRow(i)*10000)/10000.0 ); output.append("\t");
                output.append( (int)(getHMMScoreOfRow(i)*10000)/10000.0 ); output.append("\n");
            } catch(IOException e) { e.printStackTrace(); }
        return output.toString();
    }   //end to String()

    public String getGeneIDs() {
        StringBuffer output = new StringBuffer(1000);
        for(int i=0; i<currentRow; i++)
            try {
                output.append(getGeneIDOfRow(i)); output.append("\n");
            } catch(IOException e) { e.printStackTrace(); }
        return output.toString();
    }   //end getGeneIDs()

    public int getMaximalNumberOfRows() {
        return this.maxRows;
    }   //end getMaximalNumberOfRows()

    public int getCurrentNumberOfRows() {
        return this.currentRow;
    }   //end getCurrentNumberOfRows()

}   //end class DataRows()
