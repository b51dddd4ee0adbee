package com.bravaza.mb.algorithm;

import java.util.Arrays;

/**
 * Stand-in for the MusicBrainz client library's Hungarian algorithm: assigns each row of a square cost matrix to its
 * own column so that the sum of the chosen costs is the least possible (Kuhn-Munkres, with row and column
 * potentials).
 */
public class HungarianAlgorithm
{
    /**
     * @param costs a square matrix of costs, rows by columns
     * @return one [row, column] pair a row, in row order
     */
    public int[][] computeAssignments(float[][] costs)
    {
        int n = costs.length;
        double[] rowPotential = new double[n + 1];
        double[] columnPotential = new double[n + 1];
        // columnRow[j]: the row (1-based) assigned to column j, 0 if none; column 0 is the row being placed.
        int[] columnRow = new int[n + 1];
        int[] previousColumn = new int[n + 1];
        for (int row = 1; row <= n; row++)
        {
            columnRow[0] = row;
            int column = 0;
            double[] least = new double[n + 1];
            boolean[] used = new boolean[n + 1];
            Arrays.fill(least, Double.POSITIVE_INFINITY);
            do
            {
                used[column] = true;
                int currentRow = columnRow[column];
                double delta = Double.POSITIVE_INFINITY;
                int nextColumn = 0;
                for (int j = 1; j <= n; j++)
                {
                    if (!used[j])
                    {
                        double reduced = costs[currentRow - 1][j - 1] - rowPotential[currentRow] - columnPotential[j];
                        if (reduced < least[j])
                        {
                            least[j] = reduced;
                            previousColumn[j] = column;
                        }
                        if (least[j] < delta)
                        {
                            delta = least[j];
                            nextColumn = j;
                        }
                    }
                }
                for (int j = 0; j <= n; j++)
                {
                    if (used[j])
                    {
                        rowPotential[columnRow[j]] += delta;
                        columnPotential[j] -= delta;
                    }
                    else
                    {
                        least[j] -= delta;
                    }
                }
                column = nextColumn;
            }
            while (columnRow[column] != 0);
            do
            {
                int previous = previousColumn[column];
                columnRow[column] = columnRow[previous];
                column = previous;
            }
            while (column != 0);
        }
        int[][] assignments = new int[n][2];
        for (int j = 1; j <= n; j++)
        {
            assignments[columnRow[j] - 1] = new int[]{columnRow[j] - 1, j - 1};
        }
        return assignments;
    }
}
