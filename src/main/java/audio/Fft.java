package audio;

public final class Fft {
    // Variables miembros para  FFT 

    private int len;
    private int log2Len;
    private int[] index;    //alamacenando la permutacion de los indices forier
    private float[][] cosTable;
    private float[][] sinTable;

    // Constructor para la transformada FFT
    public Fft(int lenfft) {

        float exp2 = computeLog2(lenfft);
        this.log2Len = (int) exp2;
        this.len = lenfft;

        this.index = new int[len];
        this.cosTable = new float[(int) exp2][];
        this.sinTable = new float[(int) exp2][];

        // Iniciar la tabla de indices con valores cosecutivos
        for (int i = 0; i < len; i++) {
            index[i] = i;
        }

        // Calculando el array de indices para reordenar los indices
        int nsplits = (int) exp2 - 1;

        for (int j = 0; j < nsplits; j++) {

            int ngroups = (int) Math.pow(2, j);
            for (int k = 0; k < ngroups; k++) {
                splitIndices(index, k * len / ngroups, len / ngroups);
            }
        }

        // calcula el seno cos por cada nivel de la transformada fft log2(len)
        int nhalf_periods = 1;
        int nlevels_sum = (int) exp2;

        for (int i = 0; i < nlevels_sum; i++) {

            //Para cada fft
            sinTable[i] = new float[nhalf_periods];
            cosTable[i] = new float[nhalf_periods];
            for (int k = 0; k < nhalf_periods; k++) {
                cosTable[i][k] = (float) Math.cos(-k * Math.PI / (nhalf_periods));
                sinTable[i][k] = (float) Math.sin(-k * Math.PI / (nhalf_periods));
            }

            //dobling the quantity of half-periods for the next step
            nhalf_periods *= 2;
        }
    }


    // forward FFT  es 0 y 1 denota la inversa  FFT

    public void transform(int invert, double[] xinr, double[] xini, double[] xoutr, double[] xouti) {

        int len = xinr.length;
        for (int n = 0; n < len; n++) {
            if (invert == 0) {
                xoutr[n] = xinr[index[n]];
                xouti[n] = xini[index[n]];
            } else {
                xoutr[n] = xinr[index[n]] / len;
                xouti[n] = xini[index[n]] / len;
            }
        }

        float exp_factor_r, exp_factor_i;

        //Bucle para el nivel de la fft 
        int nlevels_sum = log2Len;
        int nhalf_periods = 1;
        for (int i = 0; i < nlevels_sum; i++) {//indica la fila de las tablas
            for (int k = 0; k < nhalf_periods; k++) {
                exp_factor_r = cosTable[i][k];
                exp_factor_i = invert == 0 ? sinTable[i][k] : -sinTable[i][k];

                for (int n = nhalf_periods; n < len; n += 2 * nhalf_periods) {
                    int idx = n + k;
                    int idx_prev = idx - nhalf_periods;
                    float prodf_r = (float) (exp_factor_r * xoutr[idx] - exp_factor_i * xouti[idx]);
                    float prodf_i = (float) (exp_factor_r * xouti[idx] + exp_factor_i * xoutr[idx]);
                    xoutr[idx] = -prodf_r + xoutr[idx_prev];
                    xouti[idx] = -prodf_i + xouti[idx_prev];
                    xoutr[idx_prev] += prodf_r;
                    xouti[idx_prev] += prodf_i;
                }
            }
            //doblando la cantidad de medios-periodos para una division de 
            // los siguientes coeficientes           
            nhalf_periods *= 2;
        }
    }


    // procedimiento para calcular un arreglo de indices inversos 
    // en un array len=2^N 
    // generando BitReversal devolviendo un index
    void splitIndices(int index[], int ini_index, int len) {

        int idx2[] = new int[len];

        for (int i = 0; i < len; i++) {
            if (i % 2 == 0) {
                idx2[i / 2] = index[i + ini_index];
            } else {
                idx2[i / 2 + len / 2] = index[i + ini_index];
            }
        }

        // copiar la particion de indices en la actualizacion
        System.arraycopy(idx2, 0, index, ini_index, len);
    }

    //Procedimiento para calcular el log2
    // comprobar que <len> es un numero entero

    float computeLog2(int len) {

        float exp2 = (float) Math.log(len);
        exp2 /= (float) Math.log(2.0);

        if (exp2 != (int) exp2) {
            System.out.print("\tError: Len of FFT must be exp(2,N), being N natural\n\n");
            System.exit(1);
        }

        return exp2;
    }
}
