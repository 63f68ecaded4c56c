package app.vision;

import barcode.ImagePoint;
import barcode.PatternNotFoundException;

import grid.BitGrid;
import grid.DetectionResult;
import grid.GridResampler;

import rectangle.WhiteRectangleFinder;

/**
 * Finds the white rectangle's corners, orders them, locates the fourth corner, then samples the
 * module grid from the image.
 */
public final class MatrixDetector {

    private final BitGrid image;
    private final WhiteRectangleFinder rectangleDetector;

    public MatrixDetector(BitGrid image) throws PatternNotFoundException {
        this.image = image;
        rectangleDetector = new WhiteRectangleFinder(image);
    }

    /**
     * Builds two candidates for corner D by stepping from D parallel to the B–C and B–A edges. It
     * returns null only when both candidates fall outside the image.
     */
    private ImagePoint findFourthCorner(ImagePoint[] bitSizeGrid) {
        ImagePoint point;
        ImagePoint pointA = bitSizeGrid[0];
        ImagePoint pointB = bitSizeGrid[1];
        ImagePoint pointC = bitSizeGrid[2];
        ImagePoint pointD = bitSizeGrid[3];
        int transitionA = countTransitions(pointA, pointD);
        // The step is 1/(4(n+1)+1) of the edge. For example, 9 transitions from B to D gives 1/41
        // of the way from A toward B.
        ImagePoint pointAlongLine = pointAlongLine(pointA, pointB, (countTransitions(pointB, pointD) + 1) * 4);
        ImagePoint pointAlongLine2 = pointAlongLine(pointC, pointB, (transitionA + 1) * 4);
        int countTransitionsSmall = countTransitions(pointAlongLine, pointD);
        int countTransitionsBig = countTransitions(pointAlongLine2, pointD);
        ImagePoint pointDc = new ImagePoint(pointD.getX() + ((pointC.getX() - pointB.getX()) / (countTransitionsSmall + 1)), pointD.getY() + ((pointC.getY() - pointB.getY()) / (countTransitionsSmall + 1)));
        ImagePoint pointDa = new ImagePoint(pointD.getX() + ((pointA.getX() - pointB.getX()) / (countTransitionsBig + 1)), pointD.getY() + ((pointA.getY() - pointB.getY()) / (countTransitionsBig + 1)));
        if (!isInImage(pointDc)) {
            if (isInImage(pointDa)) {
                return pointDa;
            }
            return null;
        }
        if (!isInImage(pointDa)) {
            return pointDc;
        }
        // When both candidates lie inside the image, the one with more colour changes toward the
        // probe points wins, and ties go to pointDa.
        if (countTransitions(pointAlongLine, pointDc) + countTransitions(pointAlongLine2, pointDc) > countTransitions(pointAlongLine, pointDa) + countTransitions(pointAlongLine2, pointDa)) {
            point = pointDc;
        } else {
            point = pointDa;
        }
        return point;
    }

    /**
     * Reorders the corners so that the side with the fewest colour changes lies between entries 1
     * and 2. On ties the earlier side is kept.
     */
    private ImagePoint[] sortCorners(ImagePoint[] corners) {
        ImagePoint pointA = corners[0];
        ImagePoint pointB = corners[1];
        ImagePoint pointD = corners[3];
        ImagePoint pointC = corners[2];
        int countTransitionsA = countTransitions(pointA, pointB);
        int countTransitionsB = countTransitions(pointB, pointD);
        int countTransitionsD = countTransitions(pointD, pointC);
        int countTransitionsC = countTransitions(pointC, pointA);
        ImagePoint[] pointTmp = {pointC, pointA, pointB, pointD};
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
     * Reorders the given array in place and returns it. It rotates by one position unless the
     * probe near B sees fewer changes toward A than the probe near C sees toward D.
     */
    private ImagePoint[] rotateCorners(ImagePoint[] corners) {
        ImagePoint pointA = corners[0];
        ImagePoint pointB = corners[1];
        ImagePoint pointC = corners[2];
        ImagePoint pointD = corners[3];
        int rotateCorners = (countTransitions(pointA, pointD) + 1) * 4;
        ImagePoint pointAlongLineBC = pointAlongLine(pointB, pointC, rotateCorners);
        ImagePoint pointAlongLineCB = pointAlongLine(pointC, pointB, rotateCorners);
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

    private boolean isInImage(ImagePoint pattern) {
        // Accepts x from 0 to width-1 and y above 0 up to height-1.
        if (pattern.getX() < 0.0f || pattern.getX() > this.image.getWidth() - 1 || pattern.getY() <= 0.0f || pattern.getY() > this.image.getHeight() - 1) {
            return false;
        }
        return true;
    }

    /**
     * Moves the point one pixel away from the centre on each axis, and a coordinate equal to the
     * centre moves +1. With centre (50,50), the point (10,90) becomes (9,91).
     */
    private static ImagePoint offsetOutward(ImagePoint point, float centerX, float centerY) {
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
        return new ImagePoint(factorX, factorY);
    }

    /**
     * Pairs grid positions (0.5,0.5), (dim-0.5,0.5), (dim-0.5,square-0.5) and (0.5,square-0.5)
     * with corners A, D, C and B in that order.
     */
    private static BitGrid sampleGrid(BitGrid image, ImagePoint pointA, ImagePoint pointB, ImagePoint pointC, ImagePoint pointD, int matrixDimension, int squareDimension) {
        return GridResampler.getInstance().sample(image, matrixDimension, squareDimension, 0.5f, 0.5f, matrixDimension - 0.5f, 0.5f, matrixDimension - 0.5f, squareDimension - 0.5f, 0.5f, squareDimension - 0.5f, pointA.getX(), pointA.getY(), pointD.getX(), pointD.getY(), pointC.getX(), pointC.getY(), pointB.getX(), pointB.getY());
    }

    /**
     * Moves pointA 1/(cellDim+1) of the way toward pointB. For example, (0,0) toward (41,0) with
     * 40 gives (1,0). Callers always pass at least 4.
     */
    private static ImagePoint pointAlongLine(ImagePoint pointA, ImagePoint pointB, int cellDim) {
        return new ImagePoint(pointA.getX() + ((pointB.getX() - pointA.getX()) / (cellDim + 1)), pointA.getY() + ((pointB.getY() - pointA.getY()) / (cellDim + 1)));
    }

    /**
     * Returns a new array and leaves the input unchanged. Each corner is pushed one pixel outward,
     * then shifted toward both neighbours by fractions set by the even module counts.
     */
    private ImagePoint[] expandCorners(ImagePoint[] corners) {
        ImagePoint pointA = corners[0];
        ImagePoint pointB = corners[1];
        ImagePoint pointC = corners[2];
        ImagePoint pointD = corners[3];
        int countTransitionsA = countTransitions(pointA, pointD) + 1;
        int pointDimensionOrRank = (countTransitions(pointC, pointD) + 1) * 4;
        ImagePoint pointAlongLineAB = pointAlongLine(pointA, pointB, pointDimensionOrRank);
        ImagePoint pointAlongLineCB = pointAlongLine(pointC, pointB, 4 * countTransitionsA);
        int countTransitionsAD = countTransitions(pointAlongLineAB, pointD) + 1;
        int countTransitionsBD = countTransitions(pointAlongLineCB, pointD) + 1;
        // Counts are rounded up to even. For example, 8 transitions gives 9, which becomes 10.
        if ((countTransitionsAD & 1) == 1) {
            countTransitionsAD++;
        }
        if ((countTransitionsBD & 1) == 1) {
            countTransitionsBD++;
        }
        float centerX = ((pointA.getX() + pointB.getX()) + pointC.getX()) + pointD.getX();
        float centerX2 = centerX / 4.0f;
        float centerY = (((pointA.getY() + pointB.getY()) + pointC.getY()) + pointD.getY()) / 4.0f;
        ImagePoint pointOffsetOutwardA = offsetOutward(pointA, centerX2, centerY);
        ImagePoint pointOffsetOutwardB = offsetOutward(pointB, centerX2, centerY);
        ImagePoint pointOffsetOutwardC = offsetOutward(pointC, centerX2, centerY);
        ImagePoint pointOffsetOutwardD = offsetOutward(pointD, centerX2, centerY);
        ImagePoint pointAlongLineAB2 = pointAlongLine(pointOffsetOutwardA, pointOffsetOutwardB, countTransitionsBD * 4);
        ImagePoint pointAlongLineBA = pointAlongLine(pointOffsetOutwardB, pointOffsetOutwardA, countTransitionsBD * 4);
        ImagePoint pointAlongLineCD = pointAlongLine(pointOffsetOutwardC, pointOffsetOutwardD, countTransitionsBD * 4);
        ImagePoint pointAlongLineDC = pointAlongLine(pointOffsetOutwardD, pointOffsetOutwardC, countTransitionsBD * 4);
        return new ImagePoint[]{pointAlongLine(pointAlongLineAB2, pointOffsetOutwardD, countTransitionsAD * 4), pointAlongLine(pointAlongLineBA, pointOffsetOutwardC, 4 * countTransitionsAD), pointAlongLine(pointAlongLineCD, pointOffsetOutwardB, 4 * countTransitionsAD), pointAlongLine(pointAlongLineDC, pointOffsetOutwardA, countTransitionsAD * 4)};
    }

    // Walks the line between the two points (Bresenham) and counts black/white changes.
    private int countTransitions(ImagePoint pointA, ImagePoint pointB) {
        int inc;
        int inc2;
        int pointAX = (int) pointA.getX();
        int pointAY = (int) pointA.getY();
        int pointBX = (int) pointB.getX();
        // Only the end y is clamped to the image, and x is used as given. Coordinates are
        // truncated toward zero.
        int pointBY = Math.min(this.image.getHeight() - 1, (int) pointB.getY());
        int yAmt = Math.abs(pointBY - pointAY);
        int xAmt = Math.abs(pointBX - pointAX);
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
        // Counting starts from the colour at A, so the first pixel never adds a transition. The
        // pixel at B's x is not read.
        boolean inBlack = this.image.isSet(steep ? y : pointAX, steep ? pointAX : y);
        for (int x = pointAX; x != pointBX; x += inc2) {
            boolean isBlack = image.isSet(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += deltaY;
            if (error > 0) {
                // The walk can stop early once y has reached the end row.
                if (y == pointBY) {
                    break;
                }
                y += inc;
                error -= deltaX;
            }
        }
        return transitions;
    }

    public DetectionResult detect() throws PatternNotFoundException {
        ImagePoint[] corners = rectangleDetector.findCorners();
        ImagePoint[] sortedCorners = sortCorners(corners);
        // Called for its in-place reordering of sortedCorners, which findFourthCorner reads next.
        ImagePoint[] correctedCorners = rotateCorners(sortedCorners);
        ImagePoint pointC = findFourthCorner(sortedCorners);
        if (pointC == null) {
            throw PatternNotFoundException.getInstance();
        }
        // The computed point replaces the original fourth corner before the corners are expanded.
        sortedCorners[3] = pointC;
        correctedCorners = expandCorners(sortedCorners);
        ImagePoint pointA = correctedCorners[0];
        ImagePoint pointB = correctedCorners[1];
        ImagePoint pointC2 = correctedCorners[2];
        ImagePoint pointD = correctedCorners[3];
        int countTransitionsBC = countTransitions(pointA, pointD) + 1;
        int countTransitionsAD = countTransitions(pointC2, pointD) + 1;
        if ((countTransitionsBC & 1) == 1) {
            countTransitionsBC++;
        }
        if ((countTransitionsAD & 1) == 1) {
            countTransitionsAD++;
        }
        // When the two sides are within a ratio of 1.5, the grid is treated as square with the
        // larger count. For example, 10 and 12 become 12×12, while 10 and 16 stay 10×16.
        if ((countTransitionsBC * 4 < countTransitionsAD * 6) && (countTransitionsAD * 4 < countTransitionsBC * 6)) {
            int matrixDimension = Math.max(countTransitionsBC, countTransitionsAD);
            countTransitionsAD = matrixDimension;
            countTransitionsBC = matrixDimension;
        }
        // countTransitionsBC gives the columns and countTransitionsAD the rows.
        BitGrid bits = sampleGrid(image, pointA, pointB, pointC2, pointD, countTransitionsBC, countTransitionsAD);
        return new DetectionResult(bits, new ImagePoint[]{pointA, pointB, pointC2, pointD});
    }

}
