/*
 * Locates a rectangular barcode symbol in a BitMatrix and resamples it into a grid of modules.
 * detect first takes four corners from WhiteRectangleDetector. It orders them by counting
 * black/white transitions along the edges, picks a rotation and estimates the fourth corner. It
 * then pushes the corners slightly outward, counts the modules along two edges and samples the
 * grid. Every step measures the image through countTransitions, which walks a pixel line and
 * counts colour changes. Corner arrays are passed by index (0 to 3), and rotateCorners rewrites
 * its array in place, so the order of calls in detect matters.
 */
package app.vision;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.WhiteRectangleDetector;

public final class MatrixDetector {

    private final BitMatrix image;
    private final WhiteRectangleDetector rectangleDetector;

    public MatrixDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        rectangleDetector = new WhiteRectangleDetector(image);
    }

    /**
     * Builds two candidates for corner 3 by shifting D a fraction of edge B→C (giving Dc) or of
     * edge B→A (giving Da). The fraction is 1 over the transition count seen from a point near A,
     * or near C, to D, plus 1. For example, a count of 9 gives Dc = D + (C−B)/10. Candidates
     * outside the image are dropped, and null means neither fits. If both fit, Dc wins only when
     * its summed transitions from the two probe points exceed Da's; ties go to Da.
     */
    private ResultPoint findFourthCorner(ResultPoint[] bitSizeGrid) {
        ResultPoint point;
        ResultPoint pointA = bitSizeGrid[0];
        ResultPoint pointB = bitSizeGrid[1];
        ResultPoint pointC = bitSizeGrid[2];
        ResultPoint pointD = bitSizeGrid[3];
        int transitionA = countTransitions(pointA, pointD);
        // The step (count+1)*4 lands roughly a quarter module from A. For example, a count of 3
        // gives cellDim 16, so the point is 1/17 of the way to B.
        ResultPoint pointAlongLine = pointAlongLine(pointA, pointB, (countTransitions(pointB, pointD) + 1) * 4);
        ResultPoint pointAlongLine2 = pointAlongLine(pointC, pointB, (transitionA + 1) * 4);
        int countTransitionsSmall = countTransitions(pointAlongLine, pointD);
        int countTransitionsBig = countTransitions(pointAlongLine2, pointD);
        ResultPoint pointDc = new ResultPoint(pointD.getX() + ((pointC.getX() - pointB.getX()) / (countTransitionsSmall + 1)), pointD.getY() + ((pointC.getY() - pointB.getY()) / (countTransitionsSmall + 1)));
        ResultPoint pointDa = new ResultPoint(pointD.getX() + ((pointA.getX() - pointB.getX()) / (countTransitionsBig + 1)), pointD.getY() + ((pointA.getY() - pointB.getY()) / (countTransitionsBig + 1)));
        if (!isInImage(pointDc)) {
            if (isInImage(pointDa)) {
                return pointDa;
            }
            return null;
        }
        if (!isInImage(pointDa)) {
            return pointDc;
        }
        if (countTransitions(pointAlongLine, pointDc) + countTransitions(pointAlongLine2, pointDc) > countTransitions(pointAlongLine, pointDa) + countTransitions(pointAlongLine2, pointDa)) {
            point = pointDc;
        } else {
            point = pointDa;
        }
        return point;
    }

    /**
     * Walks the corner cycle 0→1→3→2→0 and finds the edge with the fewest transitions, keeping the
     * earlier edge on a tie. The result is rotated so that edge's endpoints sit at indices 1 and
     * 2. For example, if B→D is the smallest, the result is A, B, D, C.
     */
    private ResultPoint[] sortCorners(ResultPoint[] corners) {
        ResultPoint pointA = corners[0];
        ResultPoint pointB = corners[1];
        ResultPoint pointD = corners[3];
        ResultPoint pointC = corners[2];
        int countTransitionsA = countTransitions(pointA, pointB);
        int countTransitionsB = countTransitions(pointB, pointD);
        int countTransitionsD = countTransitions(pointD, pointC);
        int countTransitionsC = countTransitions(pointC, pointA);
        ResultPoint[] pointTmp = {pointC, pointA, pointB, pointD};
        if (countTransitionsA > countTransitionsB) {
            pointTmp[0] = pointA;
            pointTmp[1] = pointB;
            pointTmp[2] = pointD;
            pointTmp[3] = pointC;
            countTransitionsA = countTransitionsB;
        }
        if (countTransitionsA > countTransitionsD) {
            pointTmp[0] = pointB;
            pointTmp[1] = pointD;
            pointTmp[2] = pointC;
            pointTmp[3] = pointA;
            countTransitionsA = countTransitionsD;
        }
        if (countTransitionsA > countTransitionsC) {
            pointTmp[0] = pointD;
            pointTmp[1] = pointC;
            pointTmp[2] = pointA;
            pointTmp[3] = pointB;
        }
        return pointTmp;
    }

    /**
     * Probes a point just inside edge B→C near each end. If the B-side probe has fewer transitions
     * to A than the C-side probe has to D, the order stays A, B, C, D; otherwise it shifts to B,
     * C, D, A. The input array itself is overwritten and returned.
     */
    private ResultPoint[] rotateCorners(ResultPoint[] corners) {
        ResultPoint pointA = corners[0];
        ResultPoint pointB = corners[1];
        ResultPoint pointC = corners[2];
        ResultPoint pointD = corners[3];
        int rotateCorners = (countTransitions(pointA, pointD) + 1) * 4;
        ResultPoint pointAlongLineBC = pointAlongLine(pointB, pointC, rotateCorners);
        ResultPoint pointAlongLineCB = pointAlongLine(pointC, pointB, rotateCorners);
        if (countTransitions(pointAlongLineBC, pointA) < countTransitions(pointAlongLineCB, pointD)) {
            corners[0] = pointA;
            corners[1] = pointB;
            corners[2] = pointC;
            corners[3] = pointD;
        } else {
            corners[0] = pointB;
            corners[1] = pointC;
            corners[2] = pointD;
            corners[3] = pointA;
        }
        return corners;
    }

    /**
     * Accepts x from 0 to width−1 and y strictly above 0 up to height−1.
     */
    private boolean isInImage(ResultPoint pattern) {
        if (pattern.getX() < 0.0f || pattern.getX() > this.image.getWidth() - 1 || pattern.getY() <= 0.0f || pattern.getY() > this.image.getHeight() - 1) {
            return false;
        }
        return true;
    }

    /**
     * Moves the point one pixel away from the centre on each axis, and a coordinate equal to the
     * centre moves +1. For example, (10,50) with centre (40,40) becomes (9,51).
     */
    private static ResultPoint offsetOutward(ResultPoint point, float centerX, float centerY) {
        float factorX;
        float factorY;
        float px = point.getX();
        float py = point.getY();
        if (px < centerX) {
            factorX = px - 1.0f;
        } else {
            factorX = px + 1.0f;
        }
        if (py < centerY) {
            factorY = py - 1.0f;
        } else {
            factorY = py + 1.0f;
        }
        return new ResultPoint(factorX, factorY);
    }

    /**
     * Maps A, D, C and B to the module centres of the grid's four corners, at 0.5 offsets.
     * matrixDimension sets the columns and squareDimension the rows.
     */
    private static BitMatrix sampleGrid(BitMatrix image, ResultPoint pointA, ResultPoint pointB, ResultPoint pointC, ResultPoint pointD, int matrixDimension, int squareDimension) throws NotFoundException {
        return GridSampler.getInstance().sampleGrid(image, matrixDimension, squareDimension, 0.5f, 0.5f, matrixDimension - 0.5f, 0.5f, matrixDimension - 0.5f, squareDimension - 0.5f, 0.5f, squareDimension - 0.5f, pointA.getX(), pointA.getY(), pointD.getX(), pointD.getY(), pointC.getX(), pointC.getY(), pointB.getX(), pointB.getY());
    }

    /**
     * Returns the point 1/(cellDim+1) of the way from A to B. For example, A=(0,0), B=(34,17) and
     * cellDim=16 give (2,1).
     */
    private static ResultPoint pointAlongLine(ResultPoint pointA, ResultPoint pointB, int cellDim) {
        return new ResultPoint(pointA.getX() + ((pointB.getX() - pointA.getX()) / (cellDim + 1)), pointA.getY() + ((pointB.getY() - pointA.getY()) / (cellDim + 1)));
    }

    /**
     * Counts the modules along two edges and moves each corner one pixel outward from the
     * centroid. Each corner then steps from its offset position toward its two cycle neighbours,
     * about a quarter module each time. The result is four corners placed consistently relative to
     * the symbol's edge modules.
     */
    private ResultPoint[] expandCorners(ResultPoint[] corners) {
        ResultPoint pointA = corners[0];
        ResultPoint pointB = corners[1];
        ResultPoint pointC = corners[2];
        ResultPoint pointD = corners[3];
        int countTransitionsA = countTransitions(pointA, pointD) + 1;
        int pointDimensionOrRank = (countTransitions(pointC, pointD) + 1) * 4;
        ResultPoint pointAlongLineAB = pointAlongLine(pointA, pointB, pointDimensionOrRank);
        ResultPoint pointAlongLineCB = pointAlongLine(pointC, pointB, 4 * countTransitionsA);
        int countTransitionsAD = countTransitions(pointAlongLineAB, pointD) + 1;
        int countTransitionsBD = countTransitions(pointAlongLineCB, pointD) + 1;
        // Module counts are transitions+1 rounded up to even. For example, 10 transitions give 11,
        // which becomes 12, while 11 transitions give 12 unchanged.
        if ((countTransitionsAD & 1) == 1) {
            countTransitionsAD++;
        }
        if ((countTransitionsBD & 1) == 1) {
            countTransitionsBD++;
        }
        float centerX = ((pointA.getX() + pointB.getX()) + pointC.getX()) + pointD.getX();
        // The centroid of the four corners decides which way offsetOutward pushes each of them.
        float centerX2 = centerX / 4.0f;
        float centerY = (((pointA.getY() + pointB.getY()) + pointC.getY()) + pointD.getY()) / 4.0f;
        ResultPoint pointOffsetOutwardA = offsetOutward(pointA, centerX2, centerY);
        ResultPoint pointOffsetOutwardB = offsetOutward(pointB, centerX2, centerY);
        ResultPoint pointOffsetOutwardC = offsetOutward(pointC, centerX2, centerY);
        ResultPoint pointOffsetOutwardD = offsetOutward(pointD, centerX2, centerY);
        ResultPoint pointAlongLineAB2 = pointAlongLine(pointOffsetOutwardA, pointOffsetOutwardB, countTransitionsBD * 4);
        ResultPoint pointAlongLineBA = pointAlongLine(pointOffsetOutwardB, pointOffsetOutwardA, countTransitionsBD * 4);
        ResultPoint pointAlongLineCD = pointAlongLine(pointOffsetOutwardC, pointOffsetOutwardD, countTransitionsBD * 4);
        ResultPoint pointAlongLineDC = pointAlongLine(pointOffsetOutwardD, pointOffsetOutwardC, countTransitionsBD * 4);
        return new ResultPoint[]{pointAlongLine(pointAlongLineAB2, pointOffsetOutwardD, countTransitionsAD * 4), pointAlongLine(pointAlongLineBA, pointOffsetOutwardC, 4 * countTransitionsAD), pointAlongLine(pointAlongLineCD, pointOffsetOutwardB, 4 * countTransitionsAD), pointAlongLine(pointAlongLineDC, pointOffsetOutwardA, countTransitionsAD * 4)};
    }

    // Walks the line between the two points (Bresenham) and counts black/white changes.
    private int countTransitions(ResultPoint pointA, ResultPoint pointB) {
        int inc;
        int inc2;
        // Coordinates are truncated to ints, and B's y is clamped to the last row so the walk
        // cannot read below the image.
        int pointAX = (int) pointA.getX();
        int pointAY = (int) pointA.getY();
        int pointBX = (int) pointB.getX();
        int pointBY = Math.min(this.image.getHeight() - 1, (int) pointB.getY());
        int yAmt = Math.abs(pointBY - pointAY);
        int xAmt = Math.abs(pointBX - pointAX);
        // Steep lines swap x and y, so the loop always steps along the longer axis and reads each
        // pixel with the coordinates swapped back.
        boolean steep = yAmt > xAmt;
        if (steep) {
            int temp = pointAX;
            pointAX = pointAY;
            pointAY = temp;
            int temp2 = pointBX;
            pointBX = pointBY;
            pointBY = temp2;
        }
        int deltaX = Math.abs(pointBX - pointAX);
        int deltaY = Math.abs(pointBY - pointAY);
        int error = (-deltaX) / 2;
        if (pointAY < pointBY) {
            inc = 1;
        } else {
            inc = -1;
        }
        if (pointAX < pointBX) {
            inc2 = 1;
        } else {
            inc2 = -1;
        }
        int y = pointAY;
        int transitions = 0;
        // The starting pixel's colour seeds the comparison, so that pixel never counts as a
        // transition. The loop stops once x reaches B, so B's own pixel is not read.
        boolean inBlack = this.image.get(steep ? y : pointAX, steep ? pointAX : y);
        for (int x = pointAX; x != pointBX; x += inc2) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += deltaY;
            if (error > 0) {
                // Stops early if the minor axis has already reached B's value. This can happen
                // after B's y was clamped.
                if (y == pointBY) {
                    break;
                }
                y += inc;
                error -= deltaX;
            }
        }
        return transitions;
    }

    public DetectorResult detect() throws NotFoundException {
        // Throws NotFoundException when no white-bounded region is found.
        ResultPoint[] corners = rectangleDetector.detect();
        ResultPoint[] sortedCorners = sortCorners(corners);
        // rotateCorners writes into sortedCorners, so findFourthCorner and expandCorners below see
        // the rotated order.
        ResultPoint[] correctedCorners = rotateCorners(sortedCorners);
        ResultPoint pointC = findFourthCorner(sortedCorners);
        // Null means neither estimate of the fourth corner lies inside the image.
        if (pointC == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        sortedCorners[3] = pointC;
        correctedCorners = expandCorners(sortedCorners);
        ResultPoint pointA = correctedCorners[0];
        ResultPoint pointB = correctedCorners[1];
        ResultPoint pointC2 = correctedCorners[2];
        ResultPoint pointD = correctedCorners[3];
        // The A→D edge gives the column count and the C→D edge the row count, each as
        // transitions+1 rounded up to even.
        int countTransitionsBC = countTransitions(pointA, pointD) + 1;
        int countTransitionsAD = countTransitions(pointC2, pointD) + 1;
        if ((countTransitionsBC & 1) == 1) {
            countTransitionsBC++;
        }
        if ((countTransitionsAD & 1) == 1) {
            countTransitionsAD++;
        }
        // Counts within a 1.5 ratio in both directions are treated as square and set to the larger
        // value. For example, 12 and 14 both become 14. With 10 and 16, 64 is not below 60, so the
        // grid stays 10 by 16.
        if ((countTransitionsBC * 4 < countTransitionsAD * 6) && (countTransitionsAD * 4 < countTransitionsBC * 6)) {
            int matrixDimension = Math.max(countTransitionsBC, countTransitionsAD);
            countTransitionsAD = matrixDimension;
            countTransitionsBC = matrixDimension;
        }
        BitMatrix bits = sampleGrid(image, pointA, pointB, pointC2, pointD, countTransitionsBC, countTransitionsAD);
        return new DetectorResult(bits, new ResultPoint[]{pointA, pointB, pointC2, pointD});
    }

}
