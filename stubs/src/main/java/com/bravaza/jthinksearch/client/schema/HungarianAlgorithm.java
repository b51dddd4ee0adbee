package com.bravaza.jthinksearch.client.schema;

import java.util.Arrays;

/**
 * Stand-in for the maker's Hungarian algorithm: finds the assignment of rows to columns of a
 * square cost matrix with the lowest total cost (the shortest augmenting path form, with row and
 * column potentials, O(n^3)).
 */
public class HungarianAlgorithm
{
    /**
     * @param costs a square matrix, costs[row][col]
     * @return one {row, col} pair per row, in row order
     */
    public int[][] computeAssignments(float[][] costs)
    {
        int n = costs.length;
        // Arrays are 1-based; column 0 is a virtual column that holds the row being added.
        double[] rowPotential = new double[n + 1];
        double[] colPotential = new double[n + 1];
        int[] rowOfCol = new int[n + 1];
        int[] previousCol = new int[n + 1];
        for (int row = 1; row <= n; row++)
        {
            rowOfCol[0] = row;
            int col0 = 0;
            double[] minSlack = new double[n + 1];
            boolean[] used = new boolean[n + 1];
            Arrays.fill(minSlack, Double.POSITIVE_INFINITY);
            do
            {
                used[col0] = true;
                int row0 = rowOfCol[col0];
                double delta = Double.POSITIVE_INFINITY;
                int col1 = 0;
                for (int col = 1; col <= n; col++)
                {
                    if (!used[col])
                    {
                        double slack = costs[row0 - 1][col - 1] - rowPotential[row0] - colPotential[col];
                        if (slack < minSlack[col])
                        {
                            minSlack[col] = slack;
                            previousCol[col] = col0;
                        }
                        if (minSlack[col] < delta)
                        {
                            delta = minSlack[col];
                            col1 = col;
                        }
                    }
                }
                for (int col = 0; col <= n; col++)
                {
                    if (used[col])
                    {
                        rowPotential[rowOfCol[col]] += delta;
                        colPotential[col] -= delta;
                    }
                    else
                    {
                        minSlack[col] -= delta;
                    }
                }
                col0 = col1;
            }
            while (rowOfCol[col0] != 0);
            do
            {
                int col1 = previousCol[col0];
                rowOfCol[col0] = rowOfCol[col1];
                col0 = col1;
            }
            while (col0 != 0);
        }
        int[][] assignments = new int[n][];
        for (int col = 1; col <= n; col++)
        {
            assignments[rowOfCol[col] - 1] = new int[] {rowOfCol[col] - 1, col - 1};
        }
        return assignments;
    }
}
